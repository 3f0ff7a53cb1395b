/*
 * Requests the mall list for the device language while a progress dialog shows. On success the
 * response type is checked on the UI thread and the dialog is dismissed. On failure the dialog is
 * dismissed and the server's errMessage is shown in an EC dialog.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetMallsResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMallsListener extends APIListener {
	private Activity context;
	
	public GetMallsListener(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public void doRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("langId", LanguageSupport.getECLanguageCode(context.getApplicationContext().getResources().getConfiguration().locale.toString()));
			// "jsonp" is sent empty, as in the other device-language requests.
			json.put("jsonp", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.GET_MALLS, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Get Malls execute...");
		// The progress dialog is posted to the UI thread after the request is handed off.
		this.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Shared.showECProgress(context, R.string.message_please_wait);
			}
		});
	}

	@Override
	public void onProcessFinish(final Response response) {
		if (response.success) {
			// The type check runs on the UI thread; the dismiss below runs on the calling thread
			// and may come first if the block is queued.
			this.context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (response instanceof GetMallsResponse) {
						GetMallsResponse mallsResponse = (GetMallsResponse) response;
					}
				}
			});
			Shared.dismissECProgress();
		} else {
			System.out
					.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(context, response.errMessage);
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		// Returns a fresh listener bound to the given activity.
		return new GetMallsListener(activity);
	}
	

	
}
