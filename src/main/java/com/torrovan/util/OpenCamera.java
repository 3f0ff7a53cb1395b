package com.torrovan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Starts the camera app for one photo. No output file is given, so the result Intent carries the
 * photo as a small Bitmap in its "data" extra (and, with some camera apps, a Uri in getData()). The
 * result goes to the given activity's onActivityResult with the given request code.
 */
public class OpenCamera {

	private Activity activity;
	private int requestCode;

	public OpenCamera(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// With no app handling ACTION_IMAGE_CAPTURE this throws; the caller then gets a toast
			// and no onActivityResult call.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No camera app found", Toast.LENGTH_SHORT).show();
		}
	}
}
