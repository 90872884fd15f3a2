package com.alnenex.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnenex.services.utils.NotifyService;

/**
 * Woken by the poll alarm (AlarmSchedule): starts the service that fetches new alarms and shows
 * them as notifications.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyService.startNotification(context);
    }
}
