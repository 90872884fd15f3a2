package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.alnenex.activity.DrawerActivity;
import com.alnenex.common.Preferences;
import com.alnenex.services.utils.WSUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LoginActivityTest extends AppTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, "anna");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The alert that replaces the progress dialog carries the error, so waiting until the
        // latest alert is no longer a ProgressDialog waits for the reply.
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

    @Test
    public void credentialsGoInTheBodyAndAnUnreachableServerIsNamed() throws Exception {
        String[] seen = new String[1];
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The recorder answers 404 with no body and keeps only the method and the raw query. A
        // POST with no query string shows as "POST null", so the credentials are not in the URL.
        recorder.createContext("/", ex -> {
            seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        recorder.start();
        // Assigning the static URL field sends the login-id request to the recorder's port.
        WSUtils.GET_LOGIN_ID_URL = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/getLoginId";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, "anna");
        type(login, R.id.etPassword, "river1");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The 404 still ends in a toast, which is what the wait above looks for.
        assertEquals("POST null", seen[0]);

        // Once the recorder is stopped, its port refuses connections. Resetting the toasts first
        // means the next wait sees only the new message.
        recorder.stop(0);
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Oops! There is problem with internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
