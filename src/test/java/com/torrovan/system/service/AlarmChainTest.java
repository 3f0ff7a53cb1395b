/*
 * Runs the background category sync end to end under Robolectric. A boot broadcast must schedule
 * exactly one RTC_WAKEUP alarm that repeats daily. Firing that alarm must start
 * AppCategorySynceService while a wake lock is held. Running the service must save category JSON
 * under both the EN and TH preference keys and leave the wake lock released.
 */
package com.torrovan.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import com.torrovan.groupmap.AppHost;

/** Background category sync: boot, daily alarm, sync service, saved categories (job 14). */
@RunWith(RobolectricTestRunner.class)
public class AlarmChainTest {

	@Test
	public void bootSetsADailyAlarmWhoseSyncSavesTheCategoriesInBothLanguages() throws Exception {
		AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// Idling the main looper delivers the boot broadcast, so its receiver has scheduled the
		// alarm before the shadow AlarmManager is read.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm is expected, so a receiver that schedules twice, or not at all, fails
		// here.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// The alarm goes off: its broadcast reaches OnAlarmReceiver, which starts the sync under a wake lock.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppCategorySynceService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The service is built from the intent that the alarm path started, so it gets whatever
		// that intent carries. create() then startCommand(0, 1) runs it with no flags and start id
		// 1.
		Robolectric.buildService(AppCategorySynceService.class, started).create().startCommand(0, 1);
		final SharedPreferences prefs = app.getSharedPreferences("com.iplus.infradar.Shared", Context.MODE_PRIVATE);
		assertTrue(AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.contains("com.iplus.infradar.Shared.CATEGORY_JSON_EN")
						&& prefs.contains("com.iplus.infradar.Shared.CATEGORY_JSON_TH");
			}
		}, 20000));
		String en = prefs.getString("com.iplus.infradar.Shared.CATEGORY_JSON_EN", "");
		String th = prefs.getString("com.iplus.infradar.Shared.CATEGORY_JSON_TH", "");
		assertTrue(en, en.contains("\"Software\""));
		assertTrue(th, th.contains("\"\u0e0b\u0e2d\u0e1f\u0e15\u0e4c\u0e41\u0e27\u0e23\u0e4c\""));
		// This is checked last: the wake lock taken when the alarm fired must no longer be held
		// once both languages are saved.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
