/*
 * Checks the home drawer screen. The first test waits for the alarm button to turn red and checks
 * that the version check raised no "Update available" dialog. It then opens settings from the
 * first menu row and logs out through the third row and its confirmation. The second test changes
 * the version in the data from "1.11" to "1.12" and expects that dialog, not cancelable.
 */
package com.alnenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.alnenex.AppTest;
import com.alnenex.LoginActivity;
import com.alnenex.R;
import com.alnenex.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DrawerActivityTest extends AppTest {

    @Test
    public void homeShowsTheAlarmBadgeChecksTheVersionOpensSettingsAndLogsOut() {
        signIn("anna", "river1");
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Button alarm = home.findViewById(R.id.btnAlarm);
        // The red background is set only once the alarm data arrives.
        waitUntil(() -> shadowOf(alarm.getBackground()).getCreatedFromResId() == R.drawable.bg_alarm_red);
        waitForRequests();
        // Only a showing AlertDialog with that title counts, so other dialogs raised during the
        // test do not fail the check.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof AlertDialog
                && "Update available".equals(shadowOf((AlertDialog) d).getTitle().toString())));

        ListView menu = home.findViewById(R.id.listView);
        // getView builds the row from the adapter, and clicking it acts as a tap on that menu
        // entry.
        menu.getAdapter().getView(0, null, menu).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        menu.getAdapter().getView(2, null, menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout clears the login flag asynchronously, so the test waits before checking that the
        // stored user id is reset to 0.
        waitUntil(() -> !Preferences.getIsLogin());
        assertEquals(0, Preferences.getUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherCompatibilityVersionBlocksTheHomeWithTheUpdateDialog() throws Exception {
        signIn("ben", "lake2");
        Path data = Files.createTempFile("webservice", ".json");
        // Only the quoted version string changes, so every other response stays as in the first
        // test.
        Files.writeString(data, Files.readString(Paths.get("src/test/resources/webservice-data.json")).replace("\"1.11\"", "\"1.12\""));
        startService(data);
        Robolectric.buildActivity(DrawerActivity.class).setup();
        waitForRequests();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(update).getTitle().toString());
        // Being not cancelable, the dialog cannot be dismissed to reach the home screen.
        assertFalse(shadowOf(update).isCancelable());
    }
}
