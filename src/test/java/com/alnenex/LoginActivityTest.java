package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.alnenex.activity.DrawerActivity;
import com.alnenex.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, "anna");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Invalid user name or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Preferences.getIsLogin());

        assertEquals(DrawerActivity.class.getName(), signIn("anna", "river1").getComponent().getClassName());
        assertEquals("Y", Preferences.getIsAdmin());
        assertEquals(1, Preferences.getUserDetail().getGroupId());
        assertEquals("db1", Preferences.getDbServer());
    }

    @Test
    public void forgotPasswordShowsTheMailStatus() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText("ben@example.org");
        dialog.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new password has been sent to ben@example.org", ShadowToast.getTextOfLatestToast());
    }
}
