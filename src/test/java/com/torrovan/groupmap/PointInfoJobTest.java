package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

/** Job 7: a POI's point info, opened from the main screen's result list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class PointInfoJobTest {

	@Before
	public void reset() {
		Shared.poiPoints = null;
	}

	@Test
	public void pointInfoShowsHeaderMapInfoAndContact() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		List<String> header = AppHost.texts(info.findViewById(R.id.headerLayout));
		assertEquals("Acme Soft", header.get(0));
		assertTrue(header.toString(), header.get(1).endsWith(" away"));
		assertEquals(1, info.sMapView.getOverlay_2().size());
		assertEquals(13.7662, info.sMapView.getCenter().getLatitude(), 1e-4);
		assertEquals(100.5391, info.sMapView.getCenter().getLongitude(), 1e-4);

		Activity tab = startTab(info, "TAB_INFO");
		assertTrue(photos(tab) >= 2);
		List<String> texts = AppHost.texts(tab.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Mobile apps and maps"));
		clickText(tab, "10% off apps");
		Intent promotion = shadowOf(tab).getNextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
		Activity promo = AppHost.start(PromotionActivity.class, promotion);
		assertTrue(AppHost.texts(promo.getWindow().getDecorView()).contains("10% off apps"));
		tab.findViewById(R.id.header_showroom_layout).performClick();
		assertEquals("http://acme.example/showroom", shadowOf(tab).getNextStartedActivity().getStringExtra("URL"));

		Activity contact = startTab(info, "TAB_CONTACT");
		texts = AppHost.texts(contact.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("1 Phahonyothin Rd"));
		clickText(contact, "021234567");
		chooseItem(0);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021234567", call.getDataString());
		clickText(contact, "info@acme.example");
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		clickText(contact, "http://acme.example");
		assertEquals("http://acme.example", shadowOf(contact).getNextStartedActivity().getStringExtra("URL"));
		contact.findViewById(R.id.get_direction_segment).performClick();
		chooseItem(0);
		assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().endsWith("&daddr=13.7662,100.5391"));
		contact.findViewById(R.id.location_segment).performClick();
		chooseItem(1);
		ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13.7662, 100.5391", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(contact.getString(R.string.message_copy_LatLng_success), ShadowToast.getTextOfLatestToast());
	}

	/** The user taps "search this area" on the main screen, opens the list and taps the POI's row. */
	static PointInfoActivity openPoint(String name) throws Exception {
		final Activity main = AppHost.launch();
		main.findViewById(R.id.search_this_area).performClick();
		AppHost.runUntil(() -> Shared.poiPoints != null && !Shared.poiPoints.isEmpty(), 20000);
		AppHost.run(500);
		if (main instanceof MainActivity) ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("list");
		AppHost.run(500);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(name)) {
				row.performClick();
				break;
			}
		}
		Activity info = AppHost.follow(main);
		assertTrue(String.valueOf(info), info instanceof PointInfoActivity);
		AppHost.run(1000);
		return (PointInfoActivity) info;
	}

	/** Starts the activity of a point info tab inside the point info, as its TabHost does on a device. */
	static Activity startTab(PointInfoActivity info, String tag) {
		TabHost tabs = (TabHost) info.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		@SuppressWarnings("unchecked")
		ActivityController<Activity> tab = Robolectric.buildActivity((Class<Activity>) classOf(intent), intent);
		shadowOf(tab.get()).setParent(info);
		tab.setup();
		AppHost.run(2000);
		return tab.get();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The photos (not the empty "add photo" cells) the Info tab's grid shows, once the server's reply is in. */
	static int photos(Activity infoTab) {
		AppHost.run(1000);
		GridView grid = (GridView) infoTab.findViewById(R.id.gallery_gridView);
		int n = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			n += ((Gallery) grid.getAdapter().getItem(i)).image != null ? 1 : 0;
		}
		return n;
	}

	/** Taps the row that shows the text. */
	static void clickText(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		assertTrue(text, v != null);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppHost.run(200);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Picks an item of the list dialog on screen. */
	static void chooseItem(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		shadowOf(dialog).clickOnItem(item);
		AppHost.run(200);
	}
}
