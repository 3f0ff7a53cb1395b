/*
 * Fetches the categories of one group (pid) in the device language while a progress dialog shows.
 * On success, the result goes to the static groupCategorySelect of MainTabletActivity on tablets,
 * or of MainActivity otherwise. If the listener was built from a FilterSubGroupFragment, that
 * fragment's initialListData runs after the store. Failures dismiss the progress and show the
 * server's error message.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.fragment.FilterSubGroupFragment;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetGroupCatagoriesResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupCategoriesListener extends APIListener {
	private Activity context;
	private String groupID;
	/**
	 * Null when the Activity constructor is used; then no list is refreshed after loading.
	 */
	private Fragment fragment;

	public GetGroupCategoriesListener(Activity context, String GID) {
		super(context);
		this.context = context;
		groupID = GID;
	}

	/**
	 * The fragment must be attached, since its getActivity() serves as both the base activity and
	 * the context.
	 */
	public GetGroupCategoriesListener(Fragment fragment, String GID) {
		super(fragment.getActivity());
		this.context = fragment.getActivity();
		groupID = GID;
		this.fragment = fragment;
	}

	@Override
	public void doRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", groupID);
			// The language comes from the device locale at request time, not from a stored
			// setting.
			json.put("langId", LanguageSupport.getECLanguageCode(context
					.getApplicationContext().getResources()
					.getConfiguration().locale.toString()));
			// "jsonp" is always sent as an empty string.
			json.put("jsonp", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.GET_GROUP_CATAGORIES, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process GetGroupCategories execute...");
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
			if (response instanceof GetGroupCatagoriesResponse) {

				// If this already runs on the UI thread, runOnUiThread runs the block at once;
				// otherwise it is queued, and the dismiss below may run first.
				this.context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GetGroupCatagoriesResponse groupCatResponse = (GetGroupCatagoriesResponse) response;
						System.out
								.println("[DEBUG] Process GetGroupCatagoriesListener success");
						// The tablet check decides which activity's static field gets the
						// categories; the fragment refresh is the same in both branches.
						if(UnitUtil.isTablet(context)){
							MainTabletActivity.groupCategorySelect = groupCatResponse.groupMapCategories;
							if(fragment!=null && fragment instanceof FilterSubGroupFragment)
								((FilterSubGroupFragment) fragment).initialListData();
						}else{
							MainActivity.groupCategorySelect = groupCatResponse.groupMapCategories;
							if(fragment!=null && fragment instanceof FilterSubGroupFragment)
								((FilterSubGroupFragment) fragment).initialListData();
						}
					}
				});
				Shared.dismissECProgress();
			}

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
		return null;
	}

}
