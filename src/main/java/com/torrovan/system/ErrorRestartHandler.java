/*
 * On an uncaught exception it logs the error and sets a one-shot alarm to open the app's launch
 * activity a second later. Then it kills the current process, so the app comes back in a new
 * process.
 */
package com.torrovan.system;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * Uncaught-exception handler that restarts the app from its launcher activity after a crash.
 */
public class ErrorRestartHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ErrorRestartHandler";

	private Activity activity;

	public ErrorRestartHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName() + ", restarting", ex);
		Context context = activity.getApplicationContext();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK because the activity is started outside any existing activity task; CLEAR_TOP
		// drops activities above the launcher.
		launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets this pending intent be used only once.
		PendingIntent restart = PendingIntent.getActivity(context, 0, launcher, PendingIntent.FLAG_ONE_SHOT);
		// Started a second from now, once this process has gone.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
		// The default handler is never called; the process ends here, and the alarm, held by the
		// system, brings the app back.
		Process.killProcess(Process.myPid());
	}
}
