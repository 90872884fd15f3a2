/*
 * Checks the alarm poll. The receiver starts NotifyService, which is run synchronously here, and
 * the one alarm raised since the stored last call time shows as a notification.
 */
package com.alnenex.services.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alnenex.AppTest;
import com.alnenex.Util.MyAlarmReceiver;
import com.alnenex.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyServiceTest extends AppTest {

    @Test
    public void pollAlarmNotifiesAlarmsRaisedSinceTheLastCall() {
        signIn("anna", "river1");
        // The service is marked as not running for the first time, with a last call three hours
        // back, written in local time in the format shown.
        Preferences.setServiceIsFirstTime(false);
        Preferences.setServiceCallLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600000L)));

        // Calling onReceive directly replaces waiting for the scheduled alarm.
        new MyAlarmReceiver().onReceive(app, new Intent(app, MyAlarmReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists when
        // the next line reads it.
        Robolectric.buildIntentService(NotifyService.class, started).create().handleIntent();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hill lake - Rain: Yellow high", shadowOf(shown.get(0)).getContentText().toString());
    }
}
