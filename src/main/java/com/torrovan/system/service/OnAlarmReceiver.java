package com.torrovan.system.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily alarm set by OnBootReceiver: holds the wake lock until the category sync has run.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service releases this lock when its work is done.
        WakefulIntentService.acquireStaticLock(context);
        // The lock is taken first because the device may sleep as soon as onReceive returns.
        context.startService(new Intent(context, AppCategorySynceService.class));
    }
}
