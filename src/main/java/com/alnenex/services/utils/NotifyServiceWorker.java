/*
 * Runs the same alarm poll as NotifyService, but as a WorkManager Worker. startNotification
 * enqueues a one-time request, and doWork runs calledWebservice synchronously on WorkManager's
 * background thread, returning success once that call returns. calledWebservice builds the GET
 * request from the stored user details and the last-check time, passes any response data to
 * generateNotification, and hands the next run to AlarmSchedule in its finally block. Each
 * notification takes the next id from the counter in Preferences and, on Android O and later, is
 * posted on one fixed high-importance channel.
 */
package com.alnenex.services.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

/**
 * This worker provide the service to sending notification to user for new alarm/alert
 */
public class NotifyServiceWorker extends Worker {
    /**
     * The same key string as NotifyService.IS_FORM_NOTIFICATION, set to true on every notification
     * intent.
     */
    public static final String IS_FORM_NOTIFICATION = "isFromNotification";
    public NotifyServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Enqueues a single one-time request. Further runs come from AlarmSchedule, not from a
     * WorkManager repeat.
     */
    public static void startNotification(Context context) {
        WorkManager.getInstance().enqueue(OneTimeWorkRequest.from(NotifyServiceWorker.class));
    }


    private void calledWebservice() {
        // Stays empty when the stored user details cannot be read, and the empty value is still
        // sent as the timezone parameter.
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
        // Saved before the request goes out, so the call time is recorded even when the request
        // fails.
        Preferences.setServiceCallLastTime(DateUtils.getCurrentDate());
        // When getServiceCallTime reports true, the first-time flag is cleared and lastdate is
        // computed from the negated polling interval instead of the stored time.
        if (Preferences.getServiceCallTime()) {
            Preferences.setServiceIsFirstTime(false);
            strLastStoredDate = DateUtils.afterIntervalTime(-(Preferences.getTimeInverval()));
        }
        int groupId = 0;
        try {
            groupId = Preferences.getUserDetail().getGroupId();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Spaces in lastdate become %20. The other parameters are appended without encoding, and
        // groupid is 0 when the user details could not be read.
        APIRequest apiRequest = new APIRequest(WSUtils.NOTIFICATION_ALARM + "?groupid=" +
                groupId + "&timezone=" + timeZone + "&browsertz=" + Utils.getGMTOffset() + "&lastdate=" + strLastStoredDate.replace(" ", "%20") + "&dbserver=" + Preferences.getDbServer());
        apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
        ServiceResponse serviceResponse = null;
        try {
            // IOException and TokenExpiredException are only logged, so a failed poll posts
            // nothing and doWork still returns success.
            serviceResponse = apiRequest.execute(null);
            if (serviceResponse != null) {
                if (serviceResponse.getData() != null) {
                    generateNotification(serviceResponse.getData().toString());
                    // The next run is scheduled in the finally block, whether or not data
                    // arrives, and doWork still reports success.

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TokenExpiredException e) {
            e.printStackTrace();
        } finally {
            // Uses the application context, because a Worker is not itself a Context.
            AlarmSchedule.alarm(getApplicationContext());
        }
    }

    private void generateNotification(String data) {
        Gson gson = new Gson();
        // Gson maps the data string onto NotificationResponseBean. Its unchecked parse exceptions
        // are not caught here or in calledWebservice.
        NotificationResponseBean responseBean = gson.fromJson(data, NotificationResponseBean.class);
        List<NotifyData> notifyArr = responseBean.getData();
        if (notifyArr != null) {
            if (notifyArr.size() > 0) {

                for (int i = 0; i < notifyArr.size(); i++) {
                    Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(IS_FORM_NOTIFICATION, true);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this
                    // worker share one PendingIntent, which is updated in place, because the
                    // intents carry identical contents.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager notificationManager = (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder;
                    // The id is taken before building the notification. Persisting it keeps ids
                    // rising across runs.
                    int id = Preferences.getNotificationId() + 1;
                    Preferences.setNotificationId(id);
                    // From JELLY_BEAN on, the full message is shown with BigTextStyle and the grey
                    // icon. Older versions get single-line text and the app icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        mBuilder = new NotificationCompat.Builder(getApplicationContext(),"Hydromet")
                                        .setSmallIcon(R.drawable.grey_icon)
                                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                        .setContentText(notifyArr.get(i).getPushmessage())
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyArr.get(i).getPushmessage()))
                                        .setAutoCancel(true)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setContentIntent(pendingIntent);
                    } else {
                        mBuilder =
                                new NotificationCompat.Builder(getApplicationContext(),"Hydromet")
                                        .setSmallIcon(R.drawable.ic_app_icon)
                                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                        .setContentText(notifyArr.get(i).getPushmessage())
                                        .setAutoCancel(true)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setContentIntent(pendingIntent);

                    }
                    // all notifications share one channel
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Android keeps an existing channel when one with the same id is created
                        // again, so the importance given here only takes effect the first time.
                        String id_channel = "Hydromet";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(
                                id_channel, "Hydromet", importance);
                        mBuilder.setChannelId(id_channel);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    // notify runs after the channel is created, so on Android O and later the
                    // channel exists before the notification is posted on it.
                    notificationManager.notify(id, mBuilder.build());
                }
            }

        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Errors caught inside calledWebservice are only logged, so a failed request still reports
        // success and WorkManager does not retry it.
        calledWebservice();
        return ListenableWorker.Result.success();
    }
}
