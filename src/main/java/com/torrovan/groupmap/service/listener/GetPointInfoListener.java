/*
 * Fetches full information for one point of interest by pid and type in the device language,
 * behind a progress dialog. On success, if the caller is a MainActivity or MainTabletActivity, it
 * replaces Shared.poiPoints and has that screen's static instance pin the points on its map. It
 * then selects the first point and opens PointInfoActivity with it as the "POI_INFO" extra. Other
 * caller types get no navigation, and failures show the server's error.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.content.Intent;

import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.PointInfoActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetPOIInfoOfflineResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointInfoListener extends APIListener {
	private Activity activity;
	/**
	 * Sent unchanged as "pid" and "type"; unlike the picture request, the type is not normalized.
	 */
	private String poiID, poiType;

	public GetPointInfoListener(Activity activity, String poiID, String poiType) {
		super(activity);
		this.activity = activity;
		this.poiID = poiID;
		this.poiType = poiType;
	}

	@Override
	public void doRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", poiID);
			json.put("type", poiType);
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.GET_POINT_INFO, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Get POint Info execute...");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Shared.showECProgress(activity, R.string.message_please_wait);
			}
		});
	}

	@Override
	public void onProcessFinish(final Response response) {
		if (response.success) {
			// The map update and the new activity both run on the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (response instanceof GetPOIInfoOfflineResponse) {
						GetPOIInfoOfflineResponse poiResponse = (GetPOIInfoOfflineResponse) response;
						if (activity instanceof MainActivity) {
							// The points are stored before the pin call, so that call runs with
							// the new Shared.poiPoints.
							Shared.poiPoints = poiResponse.pois;
							MainActivity.instance.setPinLocationInspicaOnMap();
							// Expects at least one point; on an empty list get(0) throws
							// IndexOutOfBoundsException.
							Shared.poiInfoSelect = poiResponse.pois.get(0);
							Intent i = new Intent(activity, PointInfoActivity.class);
							// The selected point is kept both in Shared.poiInfoSelect and in the
							// intent extra.
							i.putExtra("POI_INFO",Shared.poiInfoSelect);
							activity.startActivity(i);
						} else if (activity instanceof MainTabletActivity) {
							Shared.poiPoints = poiResponse.pois;
							MainTabletActivity.instance.setPinLocationInspicaOnMap();
							Shared.poiInfoSelect = poiResponse.pois.get(0);
							Intent i = new Intent(activity, PointInfoActivity.class);
							i.putExtra("POI_INFO",Shared.poiInfoSelect);
							activity.startActivity(i);
						}
						
						
					}
				}
			});
			// Runs on the calling thread, so it may close the dialog before the queued UI block
			// runs.
			Shared.dismissECProgress();
		} else {
			System.out.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);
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
