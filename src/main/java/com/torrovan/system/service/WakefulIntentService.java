/*
 * Base for IntentServices that run work under a process-wide partial wake lock. A caller acquires
 * the lock with acquireStaticLock before starting the service. onHandleIntent runs doWakefulWork
 * on the worker thread and releases the lock in a finally block, so each handled intent needs one
 * earlier acquire.
 */
package com.torrovan.system.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    public static final String LOCK_NAME_STATIC = "com.torrovan.system.service.AppService.Static";
    private static PowerManager.WakeLock lockStatic = null;
    /**
     * Holds the context from the last acquireStaticLock call; doWakefulWork receives it rather
     * than the service, and it stays null until that call.
     */
    private static Context context = null;

    public static void acquireStaticLock(Context context) {
        WakefulIntentService.context = context;
        getLock(context).acquire();
    }

    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Counted: each acquire must be matched by one release before the device may sleep.
            lockStatic.setReferenceCounted(true);
        }

        return (lockStatic);
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(context, intent);
        } finally {
            getLock(this).release();
        }
    }

    abstract void doWakefulWork(Context context, Intent intent);
}
