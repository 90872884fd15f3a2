/*
 * Polls the alarm notification endpoint in the background and posts one system notification for
 * each item returned. startNotification starts the IntentService, and onHandleIntent runs
 * calledWebservice on the service's worker thread. calledWebservice builds a GET request from the
 * stored user details and the last-check time, passes any response data to generateNotification,
 * and schedules the next run through AlarmSchedule in a finally block. Notification ids come from
 * a counter kept in Preferences, which is read and advanced once per notification.
 */
package com.alnenex.services.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.alnenex.AlarmActivity;
import com.alnenex.R;
import com.alnenex.ResponseBean.NotificationResponseBean;
import com.alnenex.Util.AlarmSchedule;
import com.alnenex.common.DateUtils;
import com.alnenex.common.Logger;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;
import com.galrorio.bean.NotifyData;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;
import com.galrorio.library.TokenExpiredException;

import java.io.IOException;
import java.util.List;

public class NotifyService extends IntentService {
    /**
     * This extra key is set to true on every notification intent. NotifyServiceWorker declares the
     * same key string.
     */
    public static final String IS_FORM_NOTIFICATION = "isFromNotification";
    public NotifyService() {
        super("NotifyService");
    }

    /**
     * Each startService call queues another onHandleIntent run, and the IntentService handles
     * queued intents one at a time.
     */
    public static void startNotification(Context context) {
        Intent intent = new Intent(context, NotifyService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        calledWebservice();

    }

    private void calledWebservice() {
        // Stays empty when the stored user details cannot be read, and the empty value is still
        // sent in the query.
        String timeZone = "";
        Logger.e("Demo","--------time----"+ DateUtils.getCurrentDate());
        String strLastStoredDate = Preferences.getLastStoreTime();
        try {
            timeZone = Preferences.getUserDetail().getTimeZone();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The call time is saved before the request is made, so it is recorded even when the
        // request fails.
        Preferences.setServiceCallLastTime(DateUtils.getCurrentDate());
        // When getServiceCallTime reports true, the first-time flag is cleared and the lastdate
        // sent is computed from the negated polling interval instead of the stored time.
        if (Preferences.getServiceCallTime()) {
            Preferences.setServiceIsFirstTime(false);
            strLastStoredDate = DateUtils.afterIntervalTime(-(Preferences.getTimeInverval()));
        }
        // Falls back to 0 when the user details cannot be read, and the request is still sent with
        // groupid=0.
        int groupId = 0;
        try {
            groupId = Preferences.getUserDetail().getGroupId();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the spaces in lastdate are encoded as %20. The other values go into the URL
        // unchanged.
        APIRequest apiRequest = new APIRequest(WSUtils.NOTIFICATION_ALARM + "?groupid=" +
                groupId + "&timezone=" + timeZone + "&browsertz=" + Utils.getGMTOffset() + "&lastdate=" + strLastStoredDate.replace(" ", "%20") + "&dbserver=" + Preferences.getDbServer());
        apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
        ServiceResponse serviceResponse = null;
        try {
            // execute(null) sends no body. IOException and TokenExpiredException are only logged,
            // so a failed poll posts nothing but still reaches the finally block.
            serviceResponse = apiRequest.execute(null);
            if (serviceResponse != null) {
                if (serviceResponse.getData() != null) {
                    generateNotification(serviceResponse.getData().toString());
                    // The next run is scheduled in the finally block, whatever the outcome of the
                    // request.

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TokenExpiredException e) {
            e.printStackTrace();
        } finally {
            AlarmSchedule.alarm(this);
        }
    }

    private void generateNotification(String data) {
        Gson gson = new Gson();
        // Gson's parse exceptions are unchecked and are not among those caught in
        // calledWebservice. A null or empty item list posts nothing.
        NotificationResponseBean responseBean = gson.fromJson(data, NotificationResponseBean.class);
        List<NotifyData> notifyArr = responseBean.getData();
        if (notifyArr != null) {
            if (notifyArr.size() > 0) {

                for (int i = 0; i < notifyArr.size(); i++) {
                    Intent intent = new Intent(this, AlarmActivity.class);
                    // NEW_TASK lets the activity start from a service context. CLEAR_TOP removes
                    // any activities above an AlarmActivity already in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(IS_FORM_NOTIFICATION, true);
                    // The request code is the upcoming notification id, so each notification gets
                    // its own PendingIntent. The extra plays no part in that match.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, Preferences.getNotificationId() + 1, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    NotificationCompat.Builder mBuilder;
                    // From JELLY_BEAN on, the full message is shown with BigTextStyle and the grey
                    // icon. Older versions get single-line text and the app icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        mBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.drawable.grey_icon)
                                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                        .setContentText(notifyArr.get(i).getPushmessage())
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyArr.get(i).getPushmessage()))
                                        .setAutoCancel(true)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setContentIntent(pendingIntent);
                    } else {
                        mBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.drawable.ic_app_icon)
                                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                        .setContentText(notifyArr.get(i).getPushmessage())
                                        .setAutoCancel(true)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setContentIntent(pendingIntent);
                    }
                    NotificationManager mNotificationManager =
                            (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The counter is read here and for the request code above, with no change in
                    // between, so both use the same value. For example, a stored 7 gives request
                    // code 8 and notification id 8, and 8 is saved before notify is called.
                    int id = Preferences.getNotificationId() + 1;
                    Preferences.setNotificationId(id);
                    mNotificationManager.notify(id, mBuilder.build());
                }
            }

        }
    }


}
