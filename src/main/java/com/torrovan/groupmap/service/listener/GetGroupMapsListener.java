/*
 * Downloads the group map list in the device language behind a progress dialog. On success it
 * stores the parsed list and raw JSON in Shared, saves Shared, and opens MainTabletActivity on
 * tablets or MainActivity otherwise, then finishes the calling activity. GetCategoriesListener
 * starts it in UI mode once categories are loaded. Failures dismiss the progress and show the
 * error without leaving the screen.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.content.Intent;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetGroupMapsResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMapsListener extends APIListener {
	private Activity context;

	public GetGroupMapsListener(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public void doRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			// langId follows the device locale, mapped with getECLanguageCode.
			json.put("langId", LanguageSupport.getECLanguageCode(context.getApplicationContext().getResources().getConfiguration().locale.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.GET_GROUPMAPS, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process GetGroupMap execute...");
		// The progress dialog is posted to the UI thread after the request is handed off.
		this.context.runOnUiThread(new Runnable() {
					public void run() {
						Shared.showECProgress(context, R.string.message_please_wait);
					}
				});
	}

	@Override
	public void onProcessFinish(Response response) {
		if (response.success) {
			if (response instanceof GetGroupMapsResponse) {
				GetGroupMapsResponse groupmapsResponse = (GetGroupMapsResponse) response;
				System.out.println("[DEBUG] Process GetGroupMapListener success");

				// Both values are set before Shared.save, so the save call runs with the new list
				// and JSON.
				Shared.groupmapsList = groupmapsResponse.groupMaps;
				Shared.GROUPMAP_JSON = groupmapsResponse.json;
				Shared.save(context);
				Shared.dismissECProgress();
				if(UnitUtil.isTablet(context)){
					context.startActivity(new Intent(context, MainTabletActivity.class));
				}else{
					context.startActivity(new Intent(context, MainActivity.class));
				}
				// Finishing removes the calling screen, so Back from the main screen does not
				// return to it.
				context.finish();
			}
		} else {
			System.out.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showDialog(context, response.errMessage);
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		return new GetGroupMapsListener(activity);
	}

}
