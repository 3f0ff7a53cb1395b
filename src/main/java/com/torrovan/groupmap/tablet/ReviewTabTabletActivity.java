/*
 * Shows the selected point's reviews and, in a second panel of the same screen, a form for writing
 * one with an optional photo. onCreate stores the activity in the static instance, and init binds
 * the views, shows the list panel, hides the form and requests the reviews. Static fields hold the
 * list container, form text, image view and chosen bitmap, so static methods can update the latest
 * instance. updateNewItemReview and setReviewOffline add rows, setReviewImageView receives a photo
 * and reviewSuccess resets the form after a save. Submitting passes the trimmed text and bitmap to
 * a SaveReviewPointListener.
 */
package com.torrovan.groupmap.tablet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.service.listener.GetReviewPointListener;
import com.torrovan.groupmap.service.listener.SaveReviewPointListener;
import com.torrovan.groupmap.service.model.Comment;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.CustomAlertDialog;
import com.torrovan.util.ECDialog;
import com.torrovan.util.OpenCamera;

import java.util.ArrayList;

public class ReviewTabTabletActivity extends Activity implements
		View.OnClickListener {

	private ListView reviewListView;
	private ArrayList<Comment> comments;
	private LinearLayout firstView;
	/**
	 * Static container for the list panel of the latest instance, used by the static row methods.
	 */
	private static LinearLayout reviewLayout;

	private Button reviewButton;
	public static ReviewTabTabletActivity instance;

	private static EditText reviewText;

	/**
	 * A snapshot of Shared.poiInfoSelect taken in init; doSendReview sends to this point even if
	 * the shared selection changes later.
	 */
	private PoiInfo poiInfo;

	/**
	 * The full-size photo for the next review; null sends no image. setReviewImageView sets it,
	 * and init, discard and reviewSuccess clear it.
	 */
	private static Bitmap imageBmp;

	private TextView tabReviewText, tabAddReviewText;
	private static LinearLayout addreviewLayout;
	private static ImageView addImageView;

	/**
	 * The gallery request is started from the parent activity, so its result goes to the parent's
	 * onActivityResult with this code, not to this activity.
	 */
	private final int ACTIVITY_ADDREVIEW_SELECT_IMAGE = 11;
	private final int ACTIVITY_ADDREVIEW_CAMERA = 12;
	private final int ADDREVIEW_CROP_FROM_CAMERA = 14;

	/**
	 * Values for setReviewTab choosing which panel is shown.
	 */
	private final int TAB_SHOW_REVIEW = 1;
	private final int TAB_ADD_REVIEW = 2;

	private Uri selectedImage;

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

		tabReviewText = (TextView) findViewById(R.id.reviewtabtext);
		// The list tab starts highlighted, and the add tab label stays hidden until
		// write_review_button is pressed.
		tabReviewText
				.setTextColor(instance.getResources().getColor(
						R.color.IFD_LIGHT_BLUE));
		tabReviewText.setOnClickListener(instance);

		tabAddReviewText = (TextView) findViewById(R.id.addreviewtabtext);
		tabAddReviewText.setOnClickListener(instance);
		tabAddReviewText.setVisibility(View.INVISIBLE);

		reviewLayout = (LinearLayout) findViewById(R.id.review_layout);
		reviewLayout.setVisibility(View.VISIBLE);

		addreviewLayout = (LinearLayout) findViewById(R.id.addreview_layout);
		addreviewLayout.setVisibility(View.GONE);

		poiInfo = Shared.poiInfoSelect;
		// Clears a photo left by an earlier instance so it is not sent with this point's review.
		imageBmp = null;

		findViewById(R.id.submit_button).setOnClickListener(this);
		findViewById(R.id.discard_button).setOnClickListener(this);

		reviewText = (EditText) findViewById(R.id.review_text);
		addImageView = (ImageView) findViewById(R.id.add_image);
		addImageView.setOnClickListener(this);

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
			// Opening the form hides the write button and reveals the add tab label; nothing here
			// makes the button visible again.
			setReviewTab(TAB_ADD_REVIEW);
			reviewButton.setVisibility(View.INVISIBLE);
			tabAddReviewText.setVisibility(View.VISIBLE);

			break;
		case R.id.reviewtabtext:
			setReviewTab(TAB_SHOW_REVIEW);
			break;
		case R.id.addreviewtabtext:
			setReviewTab(TAB_ADD_REVIEW);
			break;
		case R.id.add_image:
			setAlertPhotoOption();
			break;
		case R.id.discard_button:
			alertConfirmDiscard();
			break;
		case R.id.submit_button:
			// Text that is empty after trimming, such as only spaces, sends nothing and shows no
			// message.
			String review_text = reviewText.getText().toString().trim();
			if (!review_text.equalsIgnoreCase("")) {
				doSendReview(review_text);
			}
			break;

		}

	}

	/**
	 * Builds one row and inserts it at index 0, so rows appear in reverse of the order they are
	 * added. Phone sizing checks UnitUtil.isTablet with the latest instance; on a tablet the
	 * picture and its view keep their own sizes.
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
				if (UnitUtil.isTablet(ReviewTabTabletActivity.instance) == false) {
					// With a first window-size value of 720, a 900x500 picture becomes 720x720,
					// and its view is set to 710x710.
					if (bmp.getWidth() > UnitUtil.getWindowSize(activity)[0]) {
						bmp = Bitmap.createScaledBitmap(
								bmp,
								UnitUtil.getWindowSize(activity)[0],
								UnitUtil.getWindowSize(activity)[0], true);
					}
				}
				((ImageView) commentLayout.findViewById(R.id.item_review_image))
						.setImageBitmap(bmp);

				if (UnitUtil
						.isTablet(ReviewTabTabletActivity.instance) == false) {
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
								// The tap fetches the picture again by key, so the dialog gets the
								// manager's bitmap, not the scaled copy.
								new CustomAlertDialog(
										ReviewTabTabletActivity.instance,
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

		if (review.owner_picture != null
				&& !review.owner_picture.equalsIgnoreCase("")) { // profile
																	// image
			bmp = Shared.imageManager.getBitmap(review.owner_picture);
			if (bmp != null) {
				// Profile pictures wider than 150 become 150x150; without a usable one the view
				// stays visible with its layout default.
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
										ReviewTabTabletActivity.instance,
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
	 * Appends rows for the comments already stored on the selected point without clearing first;
	 * resetAllReview must run before a repeat call or rows duplicate.
	 */
	public void setReviewOffline() {
		comments = Shared.poiInfoSelect.comments;

		for (Comment comn : comments) {
			updateNewItemReview(this, comn);
		}
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery, both through getParent(), so this activity
	 * needs a parent; its own onActivityResult is never involved.
	 */
	private void setAlertPhotoOption() {
		final CharSequence[] items = { getString(R.string.open_camera),
				getString(R.string.choose_existing_photo), };

		final ECDialog ecDialog = new ECDialog(
				ReviewTabTabletActivity.instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.attach_photo));
		ecDialog.getDialog().setItems(items,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							OpenCamera openCamera = new OpenCamera(
									ReviewTabTabletActivity.instance
											.getParent(),
									ACTIVITY_ADDREVIEW_CAMERA);

							openCamera.doTakePhoto();
							break;
						case 1:
							Intent galleryIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

							ReviewTabTabletActivity.instance.getParent()
									.startActivityForResult(galleryIntent,
											ACTIVITY_ADDREVIEW_SELECT_IMAGE);

							break;
						}
					}

				});

		ecDialog.setEnableButton(false);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	/**
	 * Keeps the full-size bitmap for sending and shows a 200x200 preview, which stretches
	 * non-square photos in the preview only. init must have run first, or addImageView is null.
	 */
	public static void setReviewImageView(Bitmap bmp) {
		imageBmp = bmp;
		addImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, 200, 200,
				true));
		addImageView.invalidate();
		reviewText.clearFocus();
	}

	/**
	 * OK empties the text, restores the add_photo placeholder and drops the stored bitmap; Cancel
	 * leaves the form as it is. The form panel stays open either way.
	 */
	private void alertConfirmDiscard() {
		final ECDialog ecDialog = new ECDialog(
				ReviewTabTabletActivity.instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.discard));

		ecDialog.getDialog().setPositiveButton(android.R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						reviewText.setText("");
						addImageView.setImageResource(R.drawable.add_photo);
						addImageView.invalidate();
						imageBmp = null;
					}
				});
		ecDialog.setEnableButton(false);
		ecDialog.getDialog().setNegativeButton(android.R.string.cancel, null);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	private void doSendReview(String review_text) {

		if (imageBmp != null) {
			// Images narrower than 720 px are scaled to 1280 px wide keeping their aspect ratio, for
			// example 640x480 becomes 1280x960. Wider images are sent at their original size. The
			// scaled bitmap replaces imageBmp.
			if (imageBmp.getWidth() < 720) {
				// The scaled bitmap stays in imageBmp, so a repeated submit finds it 1280 wide and
				// does not scale it again.
				imageBmp = Bitmap.createScaledBitmap(imageBmp, 1280, 1280 * imageBmp.getHeight() / imageBmp.getWidth(), true);
			}
		}

		// Uses the point captured in init; imageBmp may be null here, meaning a text-only review.
		new SaveReviewPointListener(instance, poiInfo.id, poiInfo.type,
				review_text, imageBmp).doRequest();
	}

	/**
	 * msg is a string resource id shown as a toast. The form is then cleared as discard does and
	 * the list panel shown again; the tab label colors and the hidden write button stay as they
	 * were.
	 */
	public static void reviewSuccess(int msg) {
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
		reviewText.setText("");
		addImageView.setImageResource(R.drawable.add_photo);
		addImageView.invalidate();
		imageBmp = null;
		reviewLayout.setVisibility(View.VISIBLE);
		addreviewLayout.setVisibility(View.GONE);

	}

	/**
	 * Colors the chosen tab label light blue, greys the other and shows only that tab's panel; any
	 * other value changes nothing.
	 */
	private void setReviewTab(int tab) {
		switch (tab) {
		case TAB_SHOW_REVIEW:
			tabReviewText
					.setTextColor(instance.getResources().getColor(
							R.color.IFD_LIGHT_BLUE));
			tabAddReviewText.setTextColor(instance.getResources().getColor(
					com.obledor.android.views.R.color.LIGHT_GRAY));
			reviewLayout.setVisibility(View.VISIBLE);
			addreviewLayout.setVisibility(View.GONE);
			break;
		case TAB_ADD_REVIEW:

			tabAddReviewText.setTextColor(instance.getResources().getColor(
					R.color.IFD_LIGHT_BLUE));
			tabReviewText
					.setTextColor(instance.getResources().getColor(
							com.obledor.android.views.R.color.LIGHT_GRAY));
			addreviewLayout.setVisibility(View.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
		// TAB_ADD_REVIEW falls through to here, which only leaves the switch.
		default:
			break;
		}
	}

}
