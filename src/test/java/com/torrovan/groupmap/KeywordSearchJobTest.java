/*
 * Exercises the action-bar keyword search on MainActivity and MainTabletActivity. Typing into the
 * search view's text field, or relaunching the activity with an ACTION_SEARCH intent that carries
 * recognizer results, must fill the advance search pager with hits. results waits for that pager,
 * and rowOf with find walks the view tree to the list row of a hit. Clicking a hit must start
 * PointInfoActivity with that PoiInfo and hide the pager; on the phone the first back press hides
 * it too.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;

/** Job 5: keyword search from the action bar (typed or by voice), sectioned hits, a hit opens its point info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class KeywordSearchJobTest {

	@Before
	public void reset() {
		AppHost.newProcess();
	}

	@Test
	public void typedKeywordListsHitsAndAHitOpensItsPointInfo() throws Exception {
		final MainActivity main = (MainActivity) AppHost.launch();
		main.getMenuSearch().expandActionView();
		main.onOptionsItemSelected(main.getMenuSearch());
		((TextView) main.getSearchView().findViewById(R.id.abs__search_src_text)).setText("victory");
		List<String> hits = results(main);
		assertTrue(hits.toString(), hits.containsAll(Arrays.asList("SIPA Members", "Victory Devices", "Victory Noodles")));
		// Names that match no part of victory must be absent, so Acme Soft and Monument Coffee act
		// as negative controls.
		assertTrue(hits.toString(), !hits.contains("Acme Soft") && !hits.contains("Monument Coffee"));

		rowOf(main.getAdvanceSearchPager(), "Victory Noodles").performClick();
		// Waits up to 20 s for the click to queue an activity start; peek leaves the intent queued
		// for getNextStartedActivity below to take.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		}, 20000);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PointInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Victory Noodles", ((PoiInfo) next.getSerializableExtra("POI_INFO")).name);
		assertEquals(View.GONE, main.getAdvanceSearchPager().getVisibility());
	}

	@Test
	public void voiceResultRelaunchesMainAndSearchesIt() throws Exception {
		Activity first = AppHost.launch();
		// the recognizer relaunches the searchable activity with its results
		Intent voice = new Intent(Intent.ACTION_SEARCH).setClass(first, MainActivity.class)
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("noodles", "needles")));
		MainActivity main = AppHost.start(MainActivity.class, voice);
		// Of the two recognizer results, only the first, noodles, is expected in the query;
		// needles must not replace it.
		assertEquals("noodles", main.getSearchView().getQuery().toString());
		assertTrue(results(main).contains("Victory Noodles"));
		main.onBackPressed();
		assertEquals("back first closes the search panel", View.GONE, main.getAdvanceSearchPager().getVisibility());
	}

	/** On the tablet the voice result relaunches the main screen while the area's results are listed. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletVoiceResultRelaunchesMainOverListedResults() throws Exception {
		Activity first = AppHost.launch();
		first.findViewById(R.id.search_this_area).performClick();
		// Waits until the area search has put at least one POI into Shared.poiPoints before the
		// voice intent is delivered.
		assertTrue(AppHost.runUntil(() -> Shared.poiPoints != null && !Shared.poiPoints.isEmpty(), 20000));
		Intent voice = new Intent(Intent.ACTION_SEARCH).setClass(first, MainTabletActivity.class)
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("noodles")));
		MainTabletActivity main = AppHost.start(MainTabletActivity.class, voice);
		assertEquals("noodles", main.getSearchView().getQuery().toString());
		// Unlike results, this waits on the pager texts alone and does not check the pager's
		// visibility.
		assertTrue(AppHost.runUntil(() -> AppHost.texts(main.getAdvanceSearchPager()).contains("Victory Noodles"), 20000));
	}

	/** Waits for the advance search results and returns the texts they show. */
	private static List<String> results(final MainActivity main) {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Requires more than one text, so a pager showing a single text does not yet count
				// as loaded.
				return main.getAdvanceSearchPager().getVisibility() == View.VISIBLE
						&& AppHost.texts(main.getAdvanceSearchPager()).size() > 1;
			}
		}, 20000);
		// Runs 500 ms more after the condition holds, so rows that follow the first ones are
		// included in the texts read.
		AppHost.run(500);
		return AppHost.texts(main.getAdvanceSearchPager());
	}

	/** The list row that shows the text. */
	private static View rowOf(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching TextView until its parent is an AbsListView, so the click lands
		// on the row itself; the result is null if the text is absent or no list encloses it.
		while (v != null && !(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Depth-first in child order: the first TextView whose whole text equals the argument
		// wins, so partial matches never count.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
