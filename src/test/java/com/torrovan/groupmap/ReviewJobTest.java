package com.torrovan.groupmap;

import static com.torrovan.groupmap.PointInfoJobTest.chooseItem;
import static com.torrovan.groupmap.PointInfoJobTest.openPoint;
import static com.torrovan.groupmap.PointInfoJobTest.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tab.ReviewTabActivity;
import com.torrovan.groupmap.tablet.ReviewTabTabletActivity;

/** Job 9: a POI's reviews listed in its Review tab, and a new review with a photo written and listed. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {

	@Before
	public void reset() {
		Shared.poiPoints = null;
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneReviewIsWrittenAndListed() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_REVIEW");
		assertTrue(tab instanceof ReviewTabActivity);
		List<String> reviews = reviews(tab);
		assertTrue(reviews.toString(), reviews.contains("Helpful team, great apps") && reviews.contains("Nice office near the monument"));

		tab.findViewById(R.id.write_review_button).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		AddReviewActivity write = AppHost.start(AddReviewActivity.class, open);
		((EditText) write.findViewById(R.id.review_text)).setText("Quick and friendly");
		write.findViewById(R.id.add_image).performClick();
		chooseItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(write).getNextStartedActivityForResult();
		shadowOf(write).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
		write.findViewById(R.id.submit_button).performClick();
		AppHost.runUntil(() -> write.isFinishing(), 20000);
		assertTrue(write.isFinishing());
		assertEquals(write.getString(R.string.message_added_review_success), ShadowToast.getTextOfLatestToast());
		reviews = reviews(tab);
		assertEquals("Demo User", reviews.get(0)); // newest first: name, date, text
		assertEquals("Quick and friendly", reviews.get(2));
		assertEquals(View.VISIBLE, reviewImage(tab, 0).getVisibility());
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
		((EditText) tab.findViewById(R.id.review_text)).setText("Great for tablets");
		tab.findViewById(R.id.add_image).performClick();
		chooseItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
		tab.findViewById(R.id.submit_button).performClick();
		AppHost.runUntil(() -> tab.findViewById(R.id.review_layout).getVisibility() == View.VISIBLE, 20000);
		assertEquals(tab.getString(R.string.message_added_review_success), ShadowToast.getTextOfLatestToast());
		List<String> reviews = reviews(tab);
		assertEquals("Demo User", reviews.get(0)); // newest first: name, date, text
		assertEquals("Great for tablets", reviews.get(2));
		assertEquals(View.VISIBLE, reviewImage(tab, 0).getVisibility());
	}

	/** The texts of the review list, newest review first, once the server's reply is in. */
	private static List<String> reviews(Activity tab) {
		AppHost.run(1500);
		return AppHost.texts(tab.findViewById(R.id.review_layout));
	}

	private static ImageView reviewImage(Activity tab, int row) {
		return (ImageView) ((ViewGroup) tab.findViewById(R.id.review_layout)).getChildAt(row).findViewById(R.id.item_review_image);
	}

	private static Bitmap photo() {
		Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.YELLOW);
		return bmp;
	}
}
