/*
 * Schedules and cancels one wake-up broadcast to MyAlarmReceiver through AlarmManager, timed from
 * the interval stored in Preferences. Both methods build the same PendingIntent, with the same
 * receiver and request code, so cancelAlarm matches exactly what alarm registered.
 */
package com.alnenex.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alnenex.common.Preferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmSchedule {

    public static void alarm(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code, so a later call
        // replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        // The stored interval is in milliseconds and is cut down to whole minutes from the start
        // of the current minute. For example, 150000 ms adds 2 minutes, while anything under 60000
        // ms adds 0, which gives a time already past.
        cal.add(Calendar.MINUTE, (int) TimeUnit.MINUTES.convert(Preferences.getTimeInverval(), TimeUnit.MILLISECONDS));
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
