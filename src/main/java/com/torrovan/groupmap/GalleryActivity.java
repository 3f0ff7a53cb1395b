package com.torrovan.groupmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torrovan.groupmap.adapter.ShowGallerryAdapter;
import com.torrovan.groupmap.service.listener.ChangePoiPictureListener;
import com.torrovan.groupmap.service.listener.DeletePoiPictureListener;
import com.torrovan.groupmap.service.listener.GetPoiPictureListener;
import com.torrovan.groupmap.service.listener.SavePoiPictureListener;
import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.DoCropImage;
import com.torrovan.util.ECDialog;
import com.torrovan.util.OpenCamera;

import java.util.ArrayList;

/**
 * Full-screen photos of the selected POI (Shared.poiInfoSelect), started from the info tab's photo
 * grid with the extras HEAD_DESC (caption), GALLERIES (the photos), GALLERT_OBJECT (index shown
 * first) and IS_MYPOINT. An owner (IS_MYPOINT or the POI's flagOwner) taps a photo to replace it
 * (camera or picked image, then cropped) or discard it, and adds a photo with the button while there
 * are fewer than 6. Each change is sent through its listener, whose success calls
 * successChangeImageGallery; the photos are then fetched again and come back in updateImageGallery.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes told apart in onActivityResult; they must differ.
	 */
	private final int ACTIVITY_SELECT_IMAGE = 1;
	private final int ACTIVITY_CAMERA = 2;
	private final int CROP_FROM_CAMERA = 4;
	private final int MAX_PICTURES = 6;

	/**
	 * Used inside the listeners, where this names the listener.
	 */
	private GalleryActivity instance;
	private TextView headDesc;
	private android.widget.Gallery galleryView;
	private Button addButton;
	private ArrayList<Gallery> galleries;
	private PoiInfo poiInfo;
	private boolean isOwner;
	/** Id of the picture being replaced; null while adding a new one. */
	private String changePictureId;
	private Uri selectedImage;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scr_gallery);
		instance = this;

		// The shared selection is read once; the change, delete and save listeners take its id,
		// and the refetch takes its id and type.
		poiInfo = Shared.poiInfoSelect;
		galleries = (ArrayList<Gallery>) getIntent().getSerializableExtra("GALLERIES");
		if (galleries == null)
			galleries = new ArrayList<Gallery>();
		// Either the extra or the POI's own flag makes the user an owner.
		isOwner = getIntent().getBooleanExtra("IS_MYPOINT", false) || (poiInfo != null && poiInfo.flagOwner);

		headDesc = (TextView) findViewById(R.id.gallery_head_desc);
		headDesc.setText(getIntent().getStringExtra("HEAD_DESC"));

		galleryView = (android.widget.Gallery) findViewById(R.id.gallery_view);
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same caption as the info tab gives for the photo opened first.
				headDesc.setText("Photo " + (position + 1) + " of " + MAX_PICTURES);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (isOwner) {
			// Only owners get a tap action; others can only browse.
			galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setAlertPhotoOption(galleries.get(position));
				}
			});
		}

		addButton = (Button) findViewById(R.id.gallery_add_button);
		addButton.setText(R.string.attach_photo);
		addButton.setOnClickListener(this);

		// An index past the end is clamped by showGalleries.
		showGalleries(getIntent().getIntExtra("GALLERT_OBJECT", 0));
	}

	/**
	 * Called by GetPoiPictureListener with the POI's photos after a change, a deletion or an
	 * addition. The screen closes when no photo is left.
	 */
	public void updateImageGallery(ArrayList<Gallery> gallerieList) {
		// Read before the new adapter resets the selection, so the same photo stays shown.
		int position = galleryView.getSelectedItemPosition();
		galleries = new ArrayList<Gallery>();
		if (gallerieList != null)
			galleries.addAll(gallerieList);
		// A null or empty result closes the screen.
		if (galleries.size() == 0) {
			finish();
			return;
		}
		showGalleries(position);
	}

	/**
	 * Called by the change, delete and save listeners when the server accepted the picture: the
	 * photos are fetched again.
	 */
	public void successChangeImageGallery() {
		new GetPoiPictureListener(instance, poiInfo.id, poiInfo.type).doRequest();
	}

	private void showGalleries(int position) {
		// The adapter builds its views from the list it is given, so a new list needs a new one.
		galleryView.setAdapter(new ShowGallerryAdapter(instance, galleries));
		// Clamped to the last photo: with 4 photos, position 5 becomes 3. A position of -1 selects
		// nothing.
		if (position >= galleries.size())
			position = galleries.size() - 1;
		if (position >= 0)
			galleryView.setSelection(position);
		// Hidden at 6 photos, so no more can be added here.
		addButton.setVisibility(isOwner && galleries.size() < MAX_PICTURES ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gallery_add_button) {
			setAlertPhotoOption(null);
		}
	}

	/**
	 * With a photo: take or pick its replacement, or discard it. Without one (add button): take or
	 * pick a new photo.
	 */
	private void setAlertPhotoOption(final Gallery gallery) {
		final CharSequence[] items;
		final ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
		if (gallery == null) {
			items = new CharSequence[] { getString(R.string.open_camera), getString(R.string.choose_existing_photo) };
			ecDialog.setTitle(getString(R.string.attach_photo));
		} else {
			items = new CharSequence[] { getString(R.string.open_camera), getString(R.string.choose_existing_photo),
					getString(R.string.discard) };
			// The caption of the selected photo, e.g. "Photo 2 of 6".
			ecDialog.setTitle(headDesc.getText().toString());
		}
		ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Set when a choice is made and read in sendPicture after the camera, picker or
				// crop returns. It decides whether the photo replaces one or is added.
				changePictureId = gallery == null ? null : gallery.id;
				switch (item) {
				// The cases follow the order of items: camera, pick, discard.
				case 0:
					new OpenCamera(instance, ACTIVITY_CAMERA).doTakePhoto();
					break;
				case 1:
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
					break;
				case 2:
					alertConfirmDiscard(gallery);
					break;
				}
			}
		});
		ecDialog.setEnableButton(false);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	private void alertConfirmDiscard(final Gallery gallery) {
		ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.discard));
		ecDialog.getDialog().setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On success the listener calls successChangeImageGallery, which fetches the
				// photos again.
				new DeletePoiPictureListener(instance, poiInfo.id, gallery.id).doRequest();
			}
		});
		ecDialog.setEnableButton(false);
		ecDialog.getDialog().setNegativeButton(android.R.string.cancel, null);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result sends nothing; changePictureId is left as it was until the
		// next choice sets it.
		if (resultCode == RESULT_CANCELED || data == null)
			return;
		switch (requestCode) {
		// A picked image is cropped first; the crop result comes back as CROP_FROM_CAMERA.
		case ACTIVITY_SELECT_IMAGE:
			selectedImage = data.getData();
			new DoCropImage(instance, selectedImage, CROP_FROM_CAMERA).doCrop();
			break;
		// The camera's Uri, when it gives one, is cropped; otherwise its thumbnail is sent as is.
		case ACTIVITY_CAMERA:
			selectedImage = data.getData();
			if (selectedImage != null) {
				new DoCropImage(instance, selectedImage, CROP_FROM_CAMERA).doCrop();
			} else {
				// The "data" extra is the small bitmap a camera returns when it gives no Uri.
				sendPicture((Bitmap) data.getParcelableExtra("data"));
			}
			break;
		case CROP_FROM_CAMERA:
			// The crop result carries its bitmap in the "data" extra; without extras nothing is
			// sent.
			Bundle extras = data.getExtras();
			if (extras != null) {
				sendPicture((Bitmap) extras.getParcelable("data"));
			}
			break;
		}
	}

	private void sendPicture(Bitmap bmp) {
		// A missing bitmap sends nothing.
		if (bmp == null)
			return;
		// A picture id means the photo replaces that picture; without one it is added.
		if (changePictureId != null) {
			new ChangePoiPictureListener(instance, poiInfo.id, changePictureId, bmp).doRequest();
		} else {
			new SavePoiPictureListener(instance, poiInfo.id, bmp).doRequest();
		}
	}
}
