/*
 * Collects review text and an optional photo for the point in Shared.poiInfoSelect, then sends
 * them through SaveReviewPointListener. Tapping the image opens a dialog that chooses the camera
 * or the gallery. Results come back to onActivityResult by request code: gallery picks, and camera
 * shots that return a Uri, go to a crop step whose result sets the preview. The photo lives in a
 * static field shared by every instance. A static instance reference, set in onCreate, gives the
 * dialogs and reviewSuccess their activity, so onCreate must run before either is used.
 */
package com.torrovan.groupmap.tablet.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrovan.groupmap.service.listener.SaveReviewPointListener;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.DoCropImage;
import com.torrovan.util.ECDialog;
import com.torrovan.util.OpenCamera;

import java.io.File;

public class AddReviewTabletFragment extends Fragment implements 
		View.OnClickListener {
	
	/**
	 * onActivityResult switches on these request codes, so they must differ; every crop uses 4,
	 * whether the photo came from the gallery or the camera.
	 */
	private  final int ACTIVITY_SELECT_IMAGE = 1;
    private  final int ACTIVITY_CAMERA = 2;
    private  final int CROP_FROM_CAMERA = 4;
	
	private EditText reviewText;
	private ImageView addImageView;
	/**
	 * The photo that will be uploaded, or null for none; it is static, so it outlives any one
	 * fragment.
	 */
	private static Bitmap imageBmp = null;
	/**
	 * Uri being cropped; the crop result deletes its file, so the gallery case sets it back to
	 * null.
	 */
	private Uri selectedImage;
	private static AddReviewTabletFragment instance;
	private PoiInfo poiInfo;
	
	public AddReviewTabletFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// onCreate resets the static photo so a new fragment does not inherit the last fragment's
		// picture.
		instance = this;
		imageBmp = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scr_review, container, false);
		// Read once when the view is built, so a later change to Shared.poiInfoSelect does not
		// affect this review until the view is recreated.
		poiInfo = Shared.poiInfoSelect;
		
		view.findViewById(R.id.submit_button).setOnClickListener(this);
		view.findViewById(R.id.discard_button).setOnClickListener(this);

		reviewText = (EditText)view.findViewById(R.id.review_text);
		addImageView = (ImageView)view.findViewById(R.id.add_image);
		addImageView.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_button:
				String review_text = reviewText.getText().toString().trim();
				// Whitespace-only text sends nothing and shows no message; a photo without text
				// cannot be sent.
				if (!review_text.equalsIgnoreCase("")) {
					doSendReview(review_text);
				}
			break;
			case R.id.discard_button:
				alertConfirmDiscard();
			break;

			case R.id.add_image:
				setAlertPhotoOption();
			break;
		}
	}
	
	private void setAlertPhotoOption() {
		// Item order is fixed by the switch below: index 0 opens the camera, index 1 the gallery.
		final CharSequence[] items = { getString(R.string.open_camera), getString(R.string.choose_existing_photo) };
		ECDialog ecDialog = new ECDialog(instance.getActivity(), R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.attach_photo));
		ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						OpenCamera openCamera = new OpenCamera(instance.getActivity(), ACTIVITY_CAMERA);
				        openCamera.doTakePhoto();
					break;
					case 1:
						Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				        // Started from the fragment, so the pick returns to this fragment's
				        // onActivityResult.
				        startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
					break;
				}
			}
		});
		ecDialog.setEnableButton(false);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick, capture or crop changes nothing and data is never read.
		if (resultCode == Activity.RESULT_CANCELED) {
		} else {
	        BitmapFactory.Options btmapOptions;
	        
	        switch (requestCode) {
		        // Get photo from a gallery
		        case ACTIVITY_SELECT_IMAGE:
		        	selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = instance.getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                    // A provider may answer with no cursor, no row or no file path column.
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex);
                        cursor.close();
                    }
	                
	                btmapOptions = new BitmapFactory.Options();
	                
	                btmapOptions.inTempStorage = new byte[16 * 1024];
	                
	                // The crop uses the same code as camera crops, so both sources end in the
	                // CROP_FROM_CAMERA case.
	                DoCropImage doCropImage = new DoCropImage(instance.getActivity(), selectedImage, CROP_FROM_CAMERA);
	                doCropImage.doCrop();
	                // The picked file is the user's own photo: the crop result must not delete it.
	                selectedImage = null;
		        break;
		        // Get photo from camera
		        case ACTIVITY_CAMERA:
		            // Frees the pixels of the previous photo before the field is replaced.
		            if (imageBmp != null) {
		                imageBmp.recycle();
		                imageBmp = null;
		            }
		            // The camera's "data" extra holds a thumbnail; it is shown directly only when
		            // no Uri comes back, and otherwise the crop replaces it.
		            imageBmp = (Bitmap) data.getParcelableExtra("data");
		            selectedImage = data.getData();
		            
		            if (selectedImage != null) {
		                doCropImage = new DoCropImage(instance.getActivity(), selectedImage, CROP_FROM_CAMERA);
		                doCropImage.doCrop();
		            } else {
		            	setReviewImageView(imageBmp);
		            }
		        break;
		        
		        // returned result from CROP
		        case CROP_FROM_CAMERA:
		            Bundle extras = data.getExtras();
		            
		            // The old photo is dropped even when extras are null, in which case no photo
		            // is sent.
		            if (imageBmp != null) {
		                imageBmp.recycle();
		                imageBmp = null;
		            }
		            
		            if (extras != null) {
		                imageBmp = (Bitmap) extras.getParcelable("data");
		                setReviewImageView(imageBmp);		                
		            }
		            
		            // Only a camera Uri reaches this point still set, so only the camera file is
		            // deleted once its crop is done.
		            if (selectedImage != null) {
		                File f = new File(selectedImage.getPath());
		                
		                if (f.exists()) f.delete();
		            }
		        break;
	        }
	    }
	}
	
	private void setReviewImageView(Bitmap bmp) {
		// The preview is a 200x200 copy that ignores aspect ratio; imageBmp itself keeps its size
		// for upload.
		addImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, 200, 200, true));
		addImageView.invalidate();
		reviewText.clearFocus();
	}
	
	private void alertConfirmDiscard() {
		ECDialog ecDialog = new ECDialog(instance.getActivity(), R.style.Window_Dialog);
		ecDialog.setTitle(getString(R.string.discard));
		ecDialog.getDialog().setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Discard clears the text, the preview and the photo.
				reviewText.setText("");
				addImageView.setImageResource(R.drawable.add_photo);
				addImageView.invalidate();
				// The photo reference is cleared, so a later submit sends text only.
				imageBmp = null;
			}
		});
		ecDialog.setEnableButton(false);
		ecDialog.getDialog().setNegativeButton(android.R.string.cancel, null);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}
	
	private void doSendReview(String review_text) {
		// Images narrower than 720 px are upscaled to 1280 px wide before upload, keeping their
		// aspect ratio (640x480 becomes 1280x960); wider images are sent unchanged.
		if (imageBmp != null && imageBmp.getWidth() < 720) {
		    imageBmp = Bitmap.createScaledBitmap(imageBmp, 1280, 1280 * imageBmp.getHeight() / imageBmp.getWidth(), true);
		}
		// imageBmp was replaced by the scaled copy, so a second submit finds width 1280 and does
		// not rescale.
		new SaveReviewPointListener(instance.getActivity(), poiInfo.id, poiInfo.type, review_text, imageBmp).doRequest();
	}
	
	/**
	 * Static so callers need no reference; it uses the most recently created instance, and msg is
	 * a string resource id.
	 */
	public static void reviewSuccess(int msg) {
		Toast.makeText(instance.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
