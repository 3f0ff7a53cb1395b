/*
 * Shows the reviews of the point in Shared.poiInfoSelect as a stack of inflated rows, and opens
 * AddReviewActivity to write a new review. onCreate publishes the activity in the static instance
 * and init stores the row container in a static field before it requests the reviews. The static
 * updateNewItemReview, resetAllReview and setReviewOffline then fill or clear that container, so
 * onCreate must have run before any of them is called. Each row loads its pictures through
 * Shared.imageManager and opens a CustomAlertDialog when a picture is tapped.
 */
package com.torrovan.groupmap.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.AddReviewActivity;
import com.torrovan.groupmap.service.listener.GetReviewPointListener;
import com.torrovan.groupmap.service.model.Comment;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.CustomAlertDialog;

import java.util.ArrayList;

public class ReviewTabActivity extends Activity implements View.OnClickListener {

	private ListView reviewListView;
	private ArrayList<Comment> comments;
	private LinearLayout firstView;
	/**
	 * Static so the static row methods reach the container of the most recently created instance.
	 */
	private static LinearLayout reviewLayout;
	private Button reviewButton;
	/**
	 * The row builder passes this to UnitUtil.isTablet and to the picture dialogs, so those use
	 * the latest instance, not the activity argument.
	 */
	public static ReviewTabActivity instance;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointcontent_review);
		instance = this;
		init();
	}

	private void init() {
		firstView = (LinearLayout) findViewById(R.id.write_review_layout);
		firstView.setFocusableInTouchMode(true);
		firstView.requestFocus();
		reviewButton = (Button) findViewById(R.id.write_review_button);
		reviewButton.setOnClickListener(this);

		reviewLayout = (LinearLayout) findViewById(R.id.review_layout);

		// Asks for the selected point's reviews by id and type, handing this activity to the
		// listener.
		new GetReviewPointListener(this, Shared.poiInfoSelect.id,
				Shared.poiInfoSelect.type).doRequest();
	}

	public void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_review_button:
			startActivity(new Intent(getBaseContext(), AddReviewActivity.class));
			break;
		}

	}

	/**
	 * Builds one row from a Comment and inserts it at index 0, so rows added as A, B, C show as C,
	 * B, A. A null or empty picture key, or a null bitmap from the image manager, hides the review
	 * image.
	 */
	public static void updateNewItemReview(Activity activity,
			final Comment review) {
		LinearLayout commentLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.item_review_segment,
						null);
		TextView reviewText = (TextView) commentLayout
				.findViewById(R.id.item_review_text);
		reviewText.setText(review.description);

		((TextView) commentLayout.findViewById(R.id.item_username))
				.setText(review.owner_name);

		((TextView) commentLayout.findViewById(R.id.item_date))
				.setText(review.create_date);

		Bitmap bmp;

		if (review.picture != null && !review.picture.equalsIgnoreCase("")) { // review
																				// image
			bmp = Shared.imageManager.getBitmap(review.picture);
			if (bmp != null) {
				// On phones a picture wider than the first value from UnitUtil.getWindowSize is
				// scaled to a square of that value: with 720, a 1000x600 bitmap becomes 720x720.
				if (UnitUtil.isTablet(ReviewTabActivity.instance) == false) {
					if (bmp.getWidth() > UnitUtil.getWindowSize(activity)[0]) {
						bmp = Bitmap.createScaledBitmap(
								bmp,
								UnitUtil.getWindowSize(activity)[0],
								UnitUtil.getWindowSize(activity)[0], true);
					}
				}
				((ImageView) commentLayout.findViewById(R.id.item_review_image))
						.setImageBitmap(bmp);

				// The view is then sized to that value minus 10 each way, 710x710 for 720.
				if (UnitUtil.isTablet(ReviewTabActivity.instance) == false) {
					((ImageView) commentLayout
							.findViewById(R.id.item_review_image))
							.getLayoutParams().width = UnitUtil
							.getWindowSize(activity)[0] - 10;
					((ImageView) commentLayout
							.findViewById(R.id.item_review_image))
							.getLayoutParams().height = UnitUtil
							.getWindowSize(activity)[0] - 10;
				}

				((ImageView) commentLayout.findViewById(R.id.item_review_image))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new CustomAlertDialog(
										ReviewTabActivity.instance,
										Shared.imageManager
												.getBitmap(review.picture))
										.show();

							}
						});
			} else {
				((ImageView) commentLayout.findViewById(R.id.item_review_image))
						.setVisibility(View.GONE);
			}
		} else {
			((ImageView) commentLayout.findViewById(R.id.item_review_image))
					.setVisibility(View.GONE);
		}

		// A profile picture wider than 150 becomes 150x150 (300x200 does, 120x300 stays); without
		// one the view is left visible.
		if (review.owner_picture != null
				&& !review.owner_picture.equalsIgnoreCase("")) { // profile
																	// image
			bmp = Shared.imageManager.getBitmap(review.owner_picture);
			if (bmp != null) {
				if (bmp.getWidth() > 150) {
					bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				}

				((ImageView) commentLayout.findViewById(R.id.item_profile_image))
						.setImageBitmap(bmp);

				

				((ImageView) commentLayout.findViewById(R.id.item_profile_image))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new CustomAlertDialog(
										ReviewTabActivity.instance,
										Shared.imageManager
												.getBitmap(review.owner_picture))
										.show();

							}
						});
			}

		}

		reviewLayout.addView(commentLayout, 0);
	}

	public static void resetAllReview() {
		reviewLayout.removeAllViews();
	}

	/**
	 * Appends rows for the stored comments without clearing first, so call resetAllReview before a
	 * second run to avoid duplicates; a null list throws.
	 */
	public void setReviewOffline() {
		comments = Shared.poiInfoSelect.comments;

		for (Comment comn : comments) {
			updateNewItemReview(this, comn);
		}
	}

}
