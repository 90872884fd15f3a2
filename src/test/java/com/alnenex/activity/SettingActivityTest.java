/*
 * Drives the settings screen. Turning notifications on stores the flag and schedules an alarm for
 * MyAlarmReceiver, and picking the fourth interval stores thirty minutes in milliseconds. Turning
 * notifications off clears the flag and leaves no alarm scheduled, and the second language entry
 * sets German.
 */
package com.alnenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.alnenex.AppTest;
import com.alnenex.R;
import com.alnenex.Util.MyAlarmReceiver;
import com.alnenex.common.Preferences;
import com.alnenex.languages.LanguageSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTest {

    @Test
    public void notificationsIntervalAndLanguage() {
        signIn("anna", "river1");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        s.findViewById(R.id.toggleNotification).performClick();
        assertTrue(Preferences.getNotificationOn());
        // The alarm's PendingIntent must wrap an intent aimed at MyAlarmReceiver.
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        ((Spinner) s.findViewById(R.id.sprnTimeInterval)).setSelection(3);
        // Spinner selection events are posted to the main looper, so it must run before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 3 maps to 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000, Preferences.getTimeInverval());

        s.findViewById(R.id.toggleNotification).performClick();
        assertFalse(Preferences.getNotificationOn());
        // No next alarm means the earlier one was cancelled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        ((Spinner) s.findViewById(R.id.sprnLanguageSelection)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // "de" is the language code for German.
        assertEquals("de", LanguageSetting.getLanguage());
    }
}
