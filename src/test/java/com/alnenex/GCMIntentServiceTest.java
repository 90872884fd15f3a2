/*
 * Feeds a push intent with a message extra straight into GCMIntentService. It checks that
 * notification 1001 carries that text and that its pending intent opens SplashScreenActivity.
 * handleIntent runs the service work at once, so nothing is waited for.
 */
package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends AppTest {

    @Test
    public void pushMessageIsShownAsANotificationThatOpensTheApp() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Riverside water level high");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Riverside water level high", shadowOf(shadowOf(nm).getNotification(1001)).getContentText().toString());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
