/*
 * Schedules a daily repeating wake-up alarm that broadcasts to OnAlarmReceiver. It starts at the
 * moment any broadcast reaches this receiver; the intent's action is not checked.
 */
package com.torrovan.system.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, OnAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before a new one is made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 86,400,000 ms = 24 hours
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears an alarm set with a matching intent, so a second broadcast leaves one schedule
        // rather than two.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
