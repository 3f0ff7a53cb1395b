package com.torrovan.groupmap;

import static com.torrovan.groupmap.PointInfoJobTest.chooseItem;
import static com.torrovan.groupmap.PointInfoJobTest.openPoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

/** Job 10: sharing a POI from its point info to Facebook, by e-mail and by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class ShareJobTest {

	@Before
	public void reset() {
		Shared.poiPoints = null;
	}

	@Test
	public void poiIsSharedToFacebookEmailAndSms() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");

		share(info);
		chooseItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to share Acme Soft to Facebook?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(500);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		assertEquals("Acme Soft was posted to Facebook", shadowOf(done).getMessage().toString());

		share(info);
		chooseItem(1);
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Acme Soft"));

		share(info);
		chooseItem(2);
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Acme Soft "));
	}

	/** The user taps the action bar's share item. */
	private static void share(PointInfoActivity info) {
		Menu menu = new RoboMenu(info);
		info.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = null;
		for (int i = 0; i < menu.size(); i++) {
			if (info.getString(R.string.menu_share).contentEquals(menu.getItem(i).getTitle())) item = menu.getItem(i);
		}
		assertTrue(item != null);
		info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AppHost.run(200);
	}
}
