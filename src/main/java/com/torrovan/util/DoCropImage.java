/*
 * Builds one crop intent and asks the PackageManager which activities handle it. It starts the
 * only match directly, or has the user choose among several in a dialog. The crop extras go onto
 * the base intent before it is copied, so every per-app intent carries them.
 */
package com.torrovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovan.groupmap.service.model.CropOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends an image Uri to a crop app (com.android.camera.action.CROP) for a square crop. The crop
 * app returns the cropped Bitmap in the "data" extra of the result, which reaches the given
 * activity's onActivityResult with the given request code. With several crop apps the user picks
 * one from a list of CropOption; with none a toast says so and no result comes back.
 */
public class DoCropImage {

	/**
	 * Width and height in pixels asked of the crop app; with aspect 1:1 this requests a 300 x 300
	 * square.
	 */
	private static final int OUTPUT_SIZE = 300;

	private Activity activity;
	private Uri imageUri;
	private int requestCode;

	public DoCropImage(Activity activity, Uri imageUri, int requestCode) {
		this.activity = activity;
		this.imageUri = imageUri;
		this.requestCode = requestCode;
	}

	public void doCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		// Lets the crop app read a content Uri it could not read on its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		final PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// The query matches on action, data and type only, so the crop extras are not needed yet.
		if (list.size() == 0) {
			Toast.makeText(activity, "No app found to crop the image", Toast.LENGTH_SHORT).show();
			return;
		}

		intent.putExtra("crop", "true");
		intent.putExtra("outputX", OUTPUT_SIZE);
		intent.putExtra("outputY", OUTPUT_SIZE);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// Asks for the Bitmap itself in the result's "data" extra instead of a saved file.
		intent.putExtra("return-data", true);

		if (list.size() == 1) {
			ResolveInfo res = list.get(0);
			Intent i = new Intent(intent);
			// Setting the component skips the system chooser and goes straight to the single crop
			// app.
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			activity.startActivityForResult(i, requestCode);
			return;
		}

		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = res.loadLabel(pm);
			co.icon = res.loadIcon(pm);
			// A copy per app, so setting a component does not change the base intent or the other
			// options.
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cropOptions.add(co);
		}

		// 48dp in pixels, e.g. 96 px on a screen of density 2.0.
		final int iconSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(activity,
				android.R.layout.select_dialog_item, android.R.id.text1, cropOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The item layout's text1 view is a TextView; the icon goes to its left as a
				// compound drawable.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				CropOption co = getItem(position);
				tv.setText(co.title);
				if (co.icon != null) {
					// setCompoundDrawables uses the drawable's own bounds, so they are set here to
					// draw the icon at a size.
					co.icon.setBounds(0, 0, iconSize, iconSize);
				}
				tv.setCompoundDrawables(co.icon, null, null, null);
				tv.setCompoundDrawablePadding(10);
				return tv;
			}
		};

		new AlertDialog.Builder(activity).setTitle("Choose Crop App")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item is the clicked row's position, the same index as in cropOptions,
						// since the adapter shows that list in order.
						activity.startActivityForResult(cropOptions.get(item).appIntent, requestCode);
					}
				}).show();
	}
}
