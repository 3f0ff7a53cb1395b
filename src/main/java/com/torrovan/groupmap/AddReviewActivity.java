/*
 * Lets the user write a review of the place held in Shared.poiInfoSelect, optionally attach a
 * photo, and send both through SaveReviewPointListener. A photo comes from the camera or the
 * gallery via startActivityForResult. onActivityResult routes it, usually through a crop step,
 * into the static imageBmp and shows a small preview. selectedImage is shared between the result
 * cases and decides whether the crop result deletes its source file. The static instance lets
 * dialogs, helper objects and the static reviewSuccess reach the current screen.
 */
package com.torrovan.groupmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrovan.groupmap.service.listener.SaveReviewPointListener;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.DoCropImage;
import com.torrovan.util.ECDialog;
import com.torrovan.util.OpenCamera;

import java.io.File;

public class AddReviewActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private PoiInfo poiInfo;

	private EditText reviewText;

	private ImageView addImageView;

	/**
	 * Set on each onCreate, so it points at the most recently created screen; the dialogs,
	 * OpenCamera, DoCropImage and reviewSuccess all go through it.
	 */
	private static AddReviewActivity instance;

	/**
	 * Request codes told apart in onActivityResult; the crop step for both the camera and the
	 * gallery reports back under CROP_FROM_CAMERA.
	 */
	private final int ACTIVITY_SELECT_IMAGE = 1;
	private final int ACTIVITY_CAMERA = 2;
	private final int CROP_FROM_CAMERA = 4;

	/**
	 * Static, so it outlives the activity and is cleared in onCreate to keep a previous review's
	 * photo from being sent with a new one.
	 */
	private static Bitmap imageBmp;
	private Uri selectedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_review);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);

		instance = this;
		imageBmp = null;

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(R.string.submit_review);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		// The point under review is read once here; doSendReview later sends its id and type.
		poiInfo = Shared.poiInfoSelect;

		findViewById(R.id.submit_button).setOnClickListener(this);
		findViewById(R.id.discard_button).setOnClickListener(this);
		reviewText = (EditText) findViewById(R.id.review_text);
		addImageView = (ImageView) findViewById(R.id.add_image);
		addImageView.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			String review_text = reviewText.getText().toString().trim();
			// Blank or whitespace-only text sends nothing and shows no message, even when a photo
			// is attached.
			if (!review_text.equalsIgnoreCase("")) {
				doSendReview(review_text);
			}
			break;
		case R.id.discard_button:
			alertConfirmCancel();
			break;
		case R.id.add_image:
			setAlertPhotoOption();
			break;
		}
	}

	private void setAlertPhotoOption() {
		CharSequence[] items = { getString(R.string.open_camera),
				getString(R.string.choose_existing_photo) };

		ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.attach_photo));
		ecDialog.getDialog().setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: // Camera
							OpenCamera openCamera = new OpenCamera(instance,
									ACTIVITY_CAMERA);
							openCamera.doTakePhoto();
							break;
						case 1: // Gallery
							Intent galleryIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(galleryIntent,
									ACTIVITY_SELECT_IMAGE);
							break;
						}
					}
				});
		ecDialog.setEnableButton(false);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any result other than a cancel is handled, and each case below reads the returned
		// intent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case ACTIVITY_SELECT_IMAGE:

			selectedImage = intent.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// A provider may answer with no cursor, no row or no file path column.
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex);
				cursor.close();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];

				// The picked image goes straight to cropping; its bitmap arrives later under
				// CROP_FROM_CAMERA.
				DoCropImage doCropImage = new DoCropImage(instance,
						selectedImage, CROP_FROM_CAMERA);
				doCropImage.doCrop();
				// The picked file is the user's own photo: the crop result must not delete it.
				selectedImage = null;

			break;

		case ACTIVITY_CAMERA:

			// Free the previous picture before replacing it, since imageBmp outlives this call.
			if(imageBmp != null) {
				imageBmp.recycle();
				imageBmp = null;
			}

			// The thumbnail from the extras is kept; if the result also carries a URI, that image
			// is cropped, otherwise the thumbnail itself is shown.
			imageBmp = (Bitmap) intent.getParcelableExtra("data");
			selectedImage = intent.getData();

			if(selectedImage != null) {
				DoCropImage cameraCropImage = new DoCropImage(instance,
						selectedImage, CROP_FROM_CAMERA);
				cameraCropImage.doCrop();
			} else {
				setReviewImageView(imageBmp);
			}
			break;

		// Result of the crop step for either source: its bitmap replaces imageBmp and the preview.
		case CROP_FROM_CAMERA:

			Bundle extras = intent.getExtras();

			if(imageBmp != null) {
				imageBmp.recycle();
				imageBmp = null;
			}

			if(extras != null) {

				imageBmp = (Bitmap) extras.getParcelable("data");

				setReviewImageView(imageBmp);
			}

			// Only a camera URI is still set here, because the gallery case cleared selectedImage,
			// so the camera's file is deleted once it has been cropped.
			if(selectedImage != null) {
				File f = new File(selectedImage.getPath());
				if (f.exists()) {
					f.delete();
				}
			}
			break;

		}
	}

	private void setReviewImageView(Bitmap bmp) {
		// The preview is a fixed 200x200 copy, so non-square images are stretched; imageBmp itself
		// stays full size for sending.
		addImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp,
				200, 200, true));
		addImageView.invalidate();

		reviewText.clearFocus();
	}
	
	private void alertConfirmCancel() {
		ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.cancel));

		// Only the yes button leaves the screen; the no button has a null listener and just closes
		// the dialog.
		ecDialog.getDialog().setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		ecDialog.setEnableButton(false);
		ecDialog.getDialog().setNegativeButton(android.R.string.no, null);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	private void alertConfirmDiscard() {
		ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.discard));
		ecDialog.getDialog().setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reviewText.setText("");
						addImageView.setImageResource(R.drawable.add_photo);
						addImageView.invalidate();
					}
				});
		ecDialog.setEnableButton(false);
		ecDialog.getDialog().setNegativeButton(android.R.string.cancel, null);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	private void doSendReview(String review_text) {

		// Scale Image
		if(imageBmp != null) {
			// Images narrower than 720 px are scaled to 1280 px wide, keeping their aspect ratio;
			// wider ones are sent unchanged.
			if (imageBmp.getWidth() < 720) {
				// A 640x480 image becomes 1280 x (1280*480/640) = 1280x960; integer division drops
				// any fraction of a pixel.
				imageBmp = Bitmap.createScaledBitmap(imageBmp, 1280, 1280 * imageBmp.getHeight() / imageBmp.getWidth(), true);
			}
		}

		// imageBmp is passed as is and is null when no photo was attached.
		new SaveReviewPointListener(instance, poiInfo.id, poiInfo.type,
				review_text,imageBmp).doRequest();
	}
	
	/**
	 * Static so it can be called without a reference to the screen; it shows the string resource
	 * msg on the last created instance.
	 */
	public static void reviewSuccess(int msg) {
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}
}
