/*
 * Handles push messaging events. Each incoming message's "message" extra is logged and posted as a
 * notification that opens SplashScreenActivity when tapped. A registration id is saved as the
 * access token in Preferences, and a registration error is shown as a toast.
 */
package com.alnenex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.alnenex.common.Preferences;

public class GCMIntentService extends GCMBaseIntentService {

	static final String LOG_TAG = "GCMIntentService";

	public GCMIntentService() {

	}

	@Override
	public void onError(Context context, String errorId) {
		Toast.makeText(context, "Messaging registration error: " + errorId, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String message = intent.getExtras().getString("message");
		Log.d(LOG_TAG, "onMessage: " + message);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_app_icon, message, System.currentTimeMillis());

		Intent pushIntent = new Intent(context, SplashScreenActivity.class);
		pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// contents on each message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_app_icon).setContentTitle("GalroRio").setContentText(message)
				.setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL);

		// A fixed id means each new message replaces the previous notification instead of adding
		// another.
		int notificationId = 1001;
		Notification builtNotification = notificationBuilder.build();
		notificationManager.notify(notificationId, builtNotification);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		// The registration id is kept as the access token for later server calls.
		Preferences.setAccessToken(registrationId);
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
	}
}
