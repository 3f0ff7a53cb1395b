/*
 * Uploads one picture for a point and tells the calling screen when the server accepts it.
 * doRequest compresses the bitmap to JPEG, Base64-encodes it, sends it with the session, point id
 * and language, then shows a progress dialog. onProcessFinish hides the dialog and calls the
 * screen's success method, or shows the server's error message.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.graphics.Bitmap;

import com.torrovan.groupmap.GalleryActivity;
import com.torrovan.groupmap.PointInfoActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.Base64;
import com.torrovan.util.LanguageSupport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one picture for the point poi_id and tells the calling screen when the save
 * succeeds.
 */
public class SavePoiPictureListener extends APIListener {

	/**
	 * Set to the same activity passed to super; the methods here read this field, which hides the
	 * inherited activity field.
	 */
	private Activity activity;
	private String poi_id;
	private Bitmap gallery_image;

	public SavePoiPictureListener(Activity activity, String poi_id,
			Bitmap gallery_image) {
		super(activity);
		this.activity = activity;
		this.poi_id = poi_id;
		this.gallery_image = gallery_image;
	}

	@Override
	public void doRequest() {
		String imageBase64Str = "";
		if (gallery_image != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality 50 keeps the upload smaller than a lossless encoding would.
			gallery_image.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			imageBase64Str = Base64.encodeBytes(bos.toByteArray());
		}

		// Create JSON
		JSONObject json = new JSONObject();

		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", poi_id);
			json.put("langId", LanguageSupport
					.getECLanguageCode(activity.getApplicationContext()
							.getResources().getConfiguration().locale
							.toString()));
			// With no bitmap, the "image" key is left out rather than sent empty.
			if (!imageBase64Str.equalsIgnoreCase(""))
				json.put("image", imageBase64Str);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Service params
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.SAVE_POI_PICTURE, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Save Poi Picture execute...");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Shared.showECProgress(activity, R.string.message_please_wait);
			}
		});

	}

	@Override
	public void onProcessFinish(Response response) {
		if (response.success) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only PointInfoActivity and GalleryActivity get a success callback; any other
					// activity sees only the dialog close.
					if (activity instanceof PointInfoActivity) {
						((PointInfoActivity) activity).successAddImageGallery();
					} else if (activity instanceof GalleryActivity) {
						((GalleryActivity) activity).successChangeImageGallery();
					}
				}
			});

			Shared.dismissECProgress();
		} else {
			System.out.println("Other Response : "
					+ response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);
		}
	}

	@Override
	public void onProgressUpdate(Integer... progress) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		// Returns null, so no rebuilt copy of this request exists for a new activity.
		return null;
	}

}
