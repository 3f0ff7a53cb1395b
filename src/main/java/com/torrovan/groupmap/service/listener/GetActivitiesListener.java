/*
 * Fetches the activity event list for the current session and language, then stores it in Shared
 * for other screens to read. doRequest sends the JSON request through the inherited factory and
 * shows a wait dialog. onProcessFinish stores the events on the UI thread when the reply is a
 * GetActivitiesResponse, and shows the error message when the request fails.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetActivitiesResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivitiesListener extends APIListener{

	/**
	 * This field hides APIListener's protected activity field; both refer to the same object.
	 */
	private Activity activity;
	
	public GetActivitiesListener(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void doRequest() {
		JSONObject json = new JSONObject();		
		try {
			json.put("sessionid", Shared.SESSION_ID);
			// The device locale string, such as "en_US", is turned into the server's language code
			// sent as "langId".
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(Service.GET_ACTIVITY, maps);		
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Get Activity execute...");		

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
			// A successful reply of any other response type updates nothing and does not dismiss
			// the dialog.
			if (response instanceof GetActivitiesResponse) {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						GetActivitiesResponse activityResponse = (GetActivitiesResponse)response;
						// The shared list is replaced only by a non-empty result, so a null or
						// empty event list keeps whatever list was there before.
						if(activityResponse.activityEvents != null && activityResponse.activityEvents.size() > 0){
							Shared.mainActivityEventList = activityResponse.activityEvents;
						}					
					}
				});	
				// If this callback runs off the UI thread, runOnUiThread only posts the update, so
				// the dialog can close before Shared.mainActivityEventList is assigned.
				Shared.dismissECProgress();
			}	
		} 
		else {
			System.out.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);
		}		
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		
	}
	
	@Override
	public APIListener newInstance(Activity activity){
		// Each new instance builds its own factory in the APIListener constructor, so it can send
		// a fresh request.
		return (new GetActivitiesListener(activity));
	}
}
