package com.torrovan.groupmap;

import static com.torrovan.groupmap.PhotoJobTest.photo;
import static com.torrovan.groupmap.PointInfoJobTest.chooseItem;
import static com.torrovan.groupmap.PointInfoJobTest.openPoint;
import static com.torrovan.groupmap.PointInfoJobTest.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tab.ReviewTabActivity;
import com.torrovan.groupmap.tablet.ReviewTabTabletActivity;

/** Job 9: the Review tab lists a POI's reviews; a review written with a photo is listed first. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {

	@Before
	public void reset() {
		Shared.poiPoints = null;
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneReviewIsWrittenAndListed() throws Exception {
		Activity tab = startTab(openPoint("Acme Soft"), "TAB_REVIEW");
		assertTrue(tab instanceof ReviewTabActivity);
		List<String> reviews = reviews(tab);
		assertTrue(reviews.toString(), reviews.contains("Helpful team, great apps") && reviews.contains("Nice office near the monument"));

		tab.findViewById(R.id.write_review_button).performClick();
		AddReviewActivity write = AppHost.start(AddReviewActivity.class, shadowOf(tab).getNextStartedActivity());
		writeWithPhoto(write, write, "Quick and friendly");
		AppHost.runUntil(() -> write.isFinishing(), 20000);
		assertTrue(write.isFinishing());
		assertListedFirst(tab, "Quick and friendly");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletReviewIsWrittenInTheTab() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_REVIEW");
		assertTrue(tab instanceof ReviewTabTabletActivity);
		assertTrue(reviews(tab).contains("Helpful team, great apps"));

		tab.findViewById(R.id.write_review_button).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.addreview_layout).getVisibility());
		writeWithPhoto(tab, info, "Great for tablets"); // the tab's camera reports to the point info
		AppHost.runUntil(() -> tab.findViewById(R.id.review_layout).getVisibility() == View.VISIBLE, 20000);
		assertListedFirst(tab, "Great for tablets");
	}

	/** Types the review, attaches a camera photo (taken through {@code camera}) and submits. */
	private static void writeWithPhoto(Activity form, Activity camera, String text) {
		((EditText) form.findViewById(R.id.review_text)).setText(text);
		form.findViewById(R.id.add_image).performClick();
		chooseItem(0);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo(Color.YELLOW)));
		form.findViewById(R.id.submit_button).performClick();
	}

	private static void assertListedFirst(Activity tab, String text) {
		assertEquals(tab.getString(R.string.message_added_review_success), ShadowToast.getTextOfLatestToast());
		List<String> reviews = reviews(tab);
		assertEquals("Demo User", reviews.get(0)); // a row: name, date, text
		assertEquals(text, reviews.get(2));
		View row = ((ViewGroup) tab.findViewById(R.id.review_layout)).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_review_image).getVisibility());
	}

	/** The texts of the review list, newest first, once the server's reply is in. */
	private static List<String> reviews(Activity tab) {
		AppHost.run(1500);
		return AppHost.texts(tab.findViewById(R.id.review_layout));
	}
}
