/*
 * Covers writing a review from the Review tab in phone and tablet layouts and with a photo picked
 * as a file. Each test sets its own screen qualifiers, and they decide which tab activity the
 * point info builds. On the phone the write button starts AddReviewActivity, which the test starts
 * itself from the tab's intent. On the tablet the form shows inside the tab, and the camera result
 * must go to the point info, the tab's parent. Each test then waits for the form to finish or the
 * list to show and checks the new review heads the list with its photo shown.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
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
	public void reset() throws Exception {
		Shared.poiPoints = null;
		// Registers the crop app, as the photo tests do, so the pick flow's crop intent resolves.
		PhotoJobTest.installCropApp();
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneReviewIsWrittenAndListed() throws Exception {
		Activity tab = startTab(openPoint("Acme Soft"), "TAB_REVIEW");
		assertTrue(tab instanceof ReviewTabActivity);
		List<String> reviews = reviews(tab);
		assertTrue(reviews.toString(), reviews.contains("Helpful team, great apps") && reviews.contains("Nice office near the monument"));

		tab.findViewById(R.id.write_review_button).performClick();
		// AppHost.start builds the form from the intent the tab started.
		AddReviewActivity write = AppHost.start(AddReviewActivity.class, shadowOf(tab).getNextStartedActivity());
		writeWithPhoto(write, write, "Quick and friendly", photo(Color.YELLOW));
		// The form finishes once the review has been sent.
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
		// A 400 by 300 bitmap, 4:3 and wider than tall, so the scaling checked below shows in both
		// sides.
		Bitmap landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		landscape.eraseColor(Color.YELLOW);
		writeWithPhoto(tab, info, "Great for tablets", landscape); // the tab's camera reports to the point info
		AppHost.runUntil(() -> tab.findViewById(R.id.review_layout).getVisibility() == View.VISIBLE, 20000);
		assertListedFirst(tab, "Great for tablets");
		// the photo is sent 1280 px wide in its own proportions
		ImageView sent = (ImageView) ((ViewGroup) tab.findViewById(R.id.review_layout)).getChildAt(0).findViewById(R.id.item_review_image);
		// The first child of review_layout is the newest review's row.
		Bitmap shown = ((BitmapDrawable) sent.getDrawable()).getBitmap();
		// 1280 / 400 = 3.2, and 300 × 3.2 = 960, so the photo keeps its 4:3 shape.
		assertEquals(1280 + "x" + 960, shown.getWidth() + "x" + shown.getHeight());
	}

	/** A photo picked as a file (no media store row) is cropped and sent with the review, and the file stays. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void photoPickedAsAFileIsSentAndTheFileStays() throws Exception {
		Activity tab = startTab(openPoint("Acme Soft"), "TAB_REVIEW");
		tab.findViewById(R.id.write_review_button).performClick();
		AddReviewActivity write = AppHost.start(AddReviewActivity.class, shadowOf(tab).getNextStartedActivity());
		File picked = File.createTempFile("picked", ".jpg");
		write.findViewById(R.id.add_image).performClick();
		chooseItem(1); // an existing photo
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo(Color.YELLOW))); // cropped
		((EditText) write.findViewById(R.id.review_text)).setText("Picked from the files");
		write.findViewById(R.id.submit_button).performClick();
		AppHost.runUntil(() -> write.isFinishing(), 20000);
		assertListedFirst(tab, "Picked from the files");
		// Sending the review leaves the picked file in place.
		assertTrue(picked.exists());
	}

	/** Types the review, attaches a camera photo (taken through {@code camera}) and submits. */
	private static void writeWithPhoto(Activity form, Activity camera, String text, Bitmap photo) {
		((EditText) form.findViewById(R.id.review_text)).setText(text);
		form.findViewById(R.id.add_image).performClick();
		// Item 0 starts the camera; its result goes to the camera activity, which differs from the
		// form on the tablet.
		chooseItem(0);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		form.findViewById(R.id.submit_button).performClick();
	}

	private static void assertListedFirst(Activity tab, String text) {
		// The success toast shows that the server accepted the review.
		assertEquals(tab.getString(R.string.message_added_review_success), ShadowToast.getTextOfLatestToast());
		List<String> reviews = reviews(tab);
		// The list's texts form one flat list, three per row, so indexes 0 to 2 belong to the
		// newest row.
		assertEquals("Demo User", reviews.get(0)); // a row: name, date, text
		assertEquals(text, reviews.get(2));
		View row = ((ViewGroup) tab.findViewById(R.id.review_layout)).getChildAt(0);
		// A visible image in the first row shows that the photo went with the review.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_review_image).getVisibility());
	}

	/** The texts of the review list, newest first, once the server's reply is in. */
	private static List<String> reviews(Activity tab) {
		// Gives the server's reply 1500 to arrive before the list is read.
		AppHost.run(1500);
		return AppHost.texts(tab.findViewById(R.id.review_layout));
	}
}
