package com.torrovan.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Background category sync: boot, daily alarm, sync service (job 14). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmChainTest {

	@Test
	public void bootSetsADailyAlarmThatStartsTheCategorySyncUnderAWakeLock() {
		Application app = RuntimeEnvironment.getApplication();
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(OnAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The alarm goes off: its broadcast reaches OnAlarmReceiver (declared in the manifest).
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppCategorySynceService.class.getName(), started.getComponent().getClassName());
		// Held until the service has done its work.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
