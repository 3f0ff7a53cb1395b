/*
 * Checks the point info screen's header, map pin, Info and Contact tabs and share menu, and
 * supplies the helpers that the photo and review tests import. openPoint drives the main screen
 * from a search to a tapped list row and follows the started intent into a PointInfoActivity.
 * startTab then builds a tab's activity from the TabHost's spec and parents it to the point info.
 * Each click helper runs queued work briefly, so dialogs and started intents are in place before
 * the next step reads them through next, message or chooseItem.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

/** Jobs 7 and 10: a POI's point info, opened from the main screen's result list, and sharing it. */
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
		// The overlay manager holds exactly one overlay; the centre checks allow 1e-4 degrees
		// either way.
		assertEquals(1, info.sMapView.getOverlayManager().size()); // the POI's pin, at the map's centre
		assertEquals(13.7662, info.sMapView.getCenter().getLatitude(), 1e-4);
		assertEquals(100.5391, info.sMapView.getCenter().getLongitude(), 1e-4);

		Activity tab = startTab(info, "TAB_INFO");
		assertTrue(photos(tab) >= 2);
		List<String> texts = texts(tab);
		assertTrue(texts.toString(), texts.contains("Mobile apps and maps") && texts.contains("Valid from 1 Jan 2026 to 31 Dec 2026"));
		clickText(tab, "10% off apps");
		// follow starts the activity from the intent the tab started and returns it.
		PromotionActivity promotion = (PromotionActivity) AppHost.follow(tab);
		assertTrue(texts(promotion).contains("10% off apps"));
		assertEquals("10% off apps", promotion.getSupportActionBar().getTitle());
		tab.findViewById(R.id.header_showroom_layout).performClick();
		// The showroom header starts a screen with the link in its URL extra.
		assertEquals("http://acme.example/showroom", next(tab).getStringExtra("URL"));

		Activity contact = startTab(info, "TAB_CONTACT");
		assertTrue(texts(contact).contains("1 Phahonyothin Rd"));
		clickText(contact, "021234567");
		// Item 0 of the phone dialog places the call, so the next intent is ACTION_CALL with a
		// tel: URI.
		chooseItem(0);
		Intent call = next(contact);
		assertEquals(Intent.ACTION_CALL + " tel:021234567", call.getAction() + " " + call.getDataString());
		clickText(contact, "info@acme.example");
		// The e-mail link goes through a chooser, so the mail intent sits inside EXTRA_INTENT.
		Intent mail = next(contact).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		clickText(contact, "http://acme.example");
		assertEquals("http://acme.example", next(contact).getStringExtra("URL"));
		contact.findViewById(R.id.get_direction_segment).performClick();
		chooseItem(0);
		// Item 0 of the directions dialog opens a route whose destination, daddr, is the POI's
		// coordinates.
		assertTrue(next(contact).getDataString().endsWith("&daddr=13.7662,100.5391"));
		contact.findViewById(R.id.location_segment).performClick();
		// Item 1 of the location dialog copies "lat, lon" to the clipboard and toasts.
		chooseItem(1);
		ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13.7662, 100.5391", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(contact.getString(R.string.message_copy_LatLng_success), ShadowToast.getTextOfLatestToast());

		// a device that can't place the call tells the user
		int toasts = ShadowToast.shownToastCount();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves. No activity handles the call here, so the one extra toast shows the
		// screen caught it; turning the check off again keeps later starts working.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickText(contact, "021234567");
		chooseItem(0);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// the map app gets the whole name as the place's label
		Shared.poiInfoSelect.name = "Acme Soft #2";
		// A new Contact tab is started so it reads the renamed Shared.poiInfoSelect. In a URI a
		// bare # starts the fragment, so the label arrives whole only if the name was encoded.
		contact = startTab(info, "TAB_CONTACT");
		contact.findViewById(R.id.location_segment).performClick();
		chooseItem(0);
		assertEquals("13.7662,100.5391?q=13.7662,100.5391(Acme Soft #2)", next(contact).getData().getSchemeSpecificPart());
	}

	/** Job 10: the share menu posts to Facebook (the user sees the success dialog), then e-mail and SMS. */
	@Test
	public void poiIsSharedToFacebookEmailAndSms() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		share(info, 0);
		assertEquals("Do you want to share Acme Soft to Facebook?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post runs in the background; 500 gives it time to finish and show the result dialog.
		AppHost.run(500);
		assertEquals("Acme Soft was posted to Facebook", message());

		share(info, 1);
		Intent mail = next(info).getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Acme Soft"));

		share(info, 2);
		Intent sms = next(info);
		// The SMS intent uses the bare sms: URI, with the text in the sms_body extra.
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Acme Soft "));
	}

	/** The user taps the action bar's share item and picks a way to share. */
	private static void share(PointInfoActivity info, int way) {
		// RoboMenu lets the test build the options menu without an action bar; the activity's own
		// onCreatePanelMenu fills it.
		Menu menu = new RoboMenu(info);
		info.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			// Finds the share item by its title and selects it as the action bar would.
			if (info.getString(R.string.menu_share).contentEquals(menu.getItem(i).getTitle())) info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		}
		AppHost.run(200);
		// The share item opens a list dialog whose items 0, 1 and 2 are the three ways used in
		// poiIsSharedToFacebookEmailAndSms.
		chooseItem(way);
	}

	static List<String> texts(Activity screen) {
		return AppHost.texts(screen.getWindow().getDecorView());
	}

	static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/** On the main screen the user taps "search this area", opens the list and taps the POI's row. */
	static PointInfoActivity openPoint(String name) throws Exception {
		final Activity main = AppHost.launch();
		main.findViewById(R.id.search_this_area).performClick();
		// The search fills Shared.poiPoints; the wait has a limit of 20000.
		AppHost.runUntil(() -> Shared.poiPoints != null && !Shared.poiPoints.isEmpty(), 20000);
		AppHost.run(500);
		// The list tab is switched only when the launched screen is a MainActivity.
		if (main instanceof MainActivity) ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("list");
		AppHost.run(500);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than read from the ListView's children, so a
			// row below the visible part is still found; every row whose texts contain the name is
			// clicked.
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(name)) row.performClick();
		}
		Activity info = AppHost.follow(main);
		assertTrue(String.valueOf(info), info instanceof PointInfoActivity);
		// Gives the point info 1000 to load before callers read its views.
		AppHost.run(1000);
		return (PointInfoActivity) info;
	}

	/** Starts a point info tab's activity inside the point info, as its TabHost does on a device. */
	@SuppressWarnings("unchecked")
	static Activity startTab(PointInfoActivity info, String tag) throws Exception {
		// Robolectric's TabHost shadow keeps each tab's spec; a tab's content is an intent naming
		// its activity, which is then built from that class name with the same intent.
		Intent intent = shadowOf(shadowOf((TabHost) info.findViewById(android.R.id.tabhost)).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<Activity> tab = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		// Setting the parent makes calls the tab makes on its parent reach the point info;
		// ReviewJobTest's tablet test relies on this for the camera result.
		shadowOf(tab.get()).setParent(info);
		tab.setup();
		// Gives the tab 2000 to load its data before callers read it.
		AppHost.run(2000);
		return tab.get();
	}

	/** The photos (not "add photo" cells) in the Info tab's grid. */
	static int photos(Activity infoTab) {
		// Runs queued work first so that pending grid updates land before counting.
		AppHost.run(1000);
		GridView grid = (GridView) infoTab.findViewById(R.id.gallery_gridView);
		int n = 0;
		// Cells with a null image are the add-photo cells and are not counted; six photos and one
		// add cell give 6.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) n += ((Gallery) grid.getAdapter().getItem(i)).image != null ? 1 : 0;
		return n;
	}

	/** Taps the row that shows the text. */
	static void clickText(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the
		// string, ignoring case.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
		AppHost.run(200);
	}

	/** The message of the dialog on screen. */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when the latest dialog is no longer showing.
		return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	/** Picks an item of the list dialog on screen. */
	static void chooseItem(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A missing dialog fails here rather than later.
		assertTrue(dialog != null && dialog.isShowing());
		shadowOf(dialog).clickOnItem(item);
		AppHost.run(200);
	}
}
