/*
 * Requests the gallery pictures of one point of interest by id and normalized type, with no
 * progress dialog. On success it passes the galleries on the UI thread to
 * InfoTabActivity.updateGallery and, if the caller is a GalleryActivity, also to its
 * updateImageGallery. Unsuccessful responses and other response types produce no visible result.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.GalleryActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetPoiGalleryResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.tab.InfoTabActivity;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPoiPictureListener extends APIListener {
	private Activity context;
	private String poi_id = "";
	/**
	 * Overwritten by doRequest with its normalized form.
	 */
	private String poi_type = "";

	public GetPoiPictureListener(Activity context, String poi_id,
			String poi_type) {
		super(context);
		this.context = context;
		this.poi_id = poi_id;
		this.poi_type = poi_type;
	}

	@Override
	public void doRequest() {
		// types containing B or G are requested as B
		if (poi_type.contains("B") || poi_type.contains("G")) {
			// B or G is checked before S, so a type such as "BS" becomes "B"; later calls on this
			// instance send the normalized value.
			poi_type = "B";
		} else if (poi_type.contains("S")) {
			// Types containing none of B, G or S, e.g. "X", are sent unchanged.
			poi_type = "S";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", poi_id);
			json.put("type", poi_type);
			json.put("langId", LanguageSupport.getECLanguageCode(context
					.getApplicationContext().getResources()
					.getConfiguration().locale.toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(Service.GET_POI_PICTURE,
				maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process GetPoiPicture execute...");

	}

	@Override
	public void onProcessFinish(final Response response) {
		if (response.success) {
			if (response instanceof GetPoiGalleryResponse) {
				this.context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GetPoiGalleryResponse galleryResponse = (GetPoiGalleryResponse) response;
						System.out
								.println("[DEBUG] Process GetPoiPictureListener success");
						
						// updateGallery is called for every caller; a GalleryActivity also gets
						// its own image gallery refreshed.
						InfoTabActivity.updateGallery(context, galleryResponse.galleries);
						if(context instanceof GalleryActivity)
							((GalleryActivity)context).updateImageGallery(galleryResponse.galleries);
					}
				});
			}

		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		return null;
	}

}
