/*
 * Posts a review for a point, with optional text and picture, and refreshes the review list from
 * the server's reply. doRequest normalizes the point type to "S" or "B" and attaches the picture
 * as Base64 JPEG. It sends the request and shows a progress dialog. onProcessFinish rebuilds the
 * review list on the UI thread from the returned comments. On a tablet it reports success through
 * the tablet review screen; on a phone it reports through AddReviewActivity and closes the current
 * activity.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.AddReviewActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.model.Comment;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.service.response.ReviewResponse;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tab.ReviewTabActivity;
import com.torrovan.groupmap.tablet.ReviewTabTabletActivity;
import com.torrovan.util.Base64;
import com.torrovan.util.LanguageSupport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveReviewPointListener extends APIListener {

	private Activity context;
	private Fragment fragment;
	private String poi_id;
	private String poi_type;
	private String review_desc;
	private Bitmap review_image = null;

	public SaveReviewPointListener(Activity context, String poi_id,
			String poi_type, String review_desc, Bitmap review_image) {
		super(context);
		this.context = context;
		this.poi_id = poi_id;
		this.poi_type = poi_type;
		this.review_desc = review_desc;
		this.review_image = review_image;
	}

	/**
	 * The activity is taken from the fragment at construction time, so the fragment must already
	 * be attached.
	 */
	public SaveReviewPointListener(Fragment fragment, String poi_id,
			String poi_type, String review_desc, Bitmap review_image) {
		super(fragment.getActivity());
		this.context = fragment.getActivity();
		this.poi_id = poi_id;
		this.poi_type = poi_type;
		this.review_desc = review_desc;
		this.review_image = review_image;
	}

	@Override
	public APIListener newInstance(Activity activity) {
		return null;
	}

	@Override
	public void doRequest() {
		// "S" is tested first, so a type such as "SB" becomes "S". A type containing neither
		// letter is sent unchanged. The field itself is overwritten, so a repeated call sends the
		// same value.
		if (poi_type.contains("S")) {
			poi_type = "S";
		} else if (poi_type.contains("B")) {
			poi_type = "B";
		}

		String imageBase64Str = "";
		if (review_image != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Same encoding as the picture upload: JPEG at quality 50, then Base64.
			review_image.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			imageBase64Str = Base64.encodeBytes(bos.toByteArray());
		}
		// Create JSON
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", poi_id);
			json.put("type", poi_type);
			json.put("desc", review_desc);
			json.put("langId", LanguageSupport
					.getECLanguageCode(context.getApplicationContext()
							.getResources().getConfiguration().locale
							.toString()));
			// The "image" key is sent only when a picture was supplied.
			if (!imageBase64Str.equalsIgnoreCase(""))
				json.put("image", imageBase64Str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Service params
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.SAVE_REVIEW_POINT, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process SaveReview execute...");
		context.runOnUiThread(new Runnable() {
			public void run() {
				Shared.showECProgress(context, R.string.message_please_wait);
			}
		});
	}

	@Override
	public void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onProcessFinish(Response response) {

		if (response.success) {
			if (response instanceof ReviewResponse) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The response is read inside the runnable, so the UI update runs on the
						// UI thread.
						ReviewResponse reviewResponse = (ReviewResponse) response;
						System.out
								.println("[DEBUG] Process SaveReviewPointListener success");
						if (UnitUtil.isTablet(context)) {
							// The list is cleared before the returned comments are added, so the
							// server reply replaces the old list rather than being appended to it.
							ReviewTabTabletActivity.resetAllReview();
							for (Comment comm : reviewResponse.comments) {
								ReviewTabTabletActivity.updateNewItemReview(
										context, comm);
							}
							Shared.dismissECProgress();
							ReviewTabTabletActivity
									.reviewSuccess(R.string.message_added_review_success);
						} else {
							ReviewTabActivity.resetAllReview();
							for (Comment comm : reviewResponse.comments) {
								ReviewTabActivity.updateNewItemReview(context,
										comm);
							}
							// The progress dialog is closed before the success message and before
							// finish() removes this screen.
							Shared.dismissECProgress();
							AddReviewActivity
									.reviewSuccess(R.string.message_added_review_success);
							context.finish();
						}
					}
				});
			}
		} else {
			System.out.println("Other Response : "
					+ response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(context, response.errMessage);
		}
	}

}
