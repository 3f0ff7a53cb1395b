/*
 * Requests the category list for one language and, on success, stores the raw JSON in the Thai or
 * English slot of Shared. When the requested language matches the device locale, it also rebuilds
 * the shared category list and the id-to-name map. In UI mode (isService false), that matching
 * response starts a new listener for the other language, and a non-matching response saves Shared
 * and starts GetGroupMapsListener, so both languages load before group maps. In service mode,
 * responses are also written to SharedPreferences, and no follow-up request, progress or dialog is
 * used.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.model.MainCategory;
import com.torrovan.groupmap.service.response.GetCatagoriesResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoriesListener extends APIListener {
	/**
	 * Set only by the Activity constructor, while context is set only by the Context constructor;
	 * UI mode reads activity and service mode reads context.
	 */
	private Activity activity;
	private Context context;
	private String langID = "";
	/**
	 * Set only through doRequest(boolean); a plain doRequest() keeps whatever value this instance
	 * already holds.
	 */
	private boolean isService = false;

	public GetCategoriesListener(Activity act, Context context, String langID) {
		super(act);
		this.context = context;
		this.langID = langID;
	}

	public GetCategoriesListener(Activity activity, String langID) {
		super(activity);
		this.activity = activity;
		this.langID = langID;
	}

	public void doRequest(boolean isService) {
		this.isService = isService;
		doRequest();
	}

	@Override
	public void doRequest() {
		// The payload carries "sessionid" and "langId" and is sent as a string under the single
		// "JSON" parameter.
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("langId", langID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.GET_CATAGORIES, maps);
		infradarFactory.execute(serviceParam);

		System.out.println("[DEBUG] process GetCategories execute...");
		// The progress dialog is posted to the UI thread and only shown in UI mode.
		if (!isService) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Shared.showECProgress(activity, R.string.message_please_wait);
				}
			});
		}
	}

	@Override
	public void onProcessFinish(Response response) {
		if (response.success) {
			if (response instanceof GetCatagoriesResponse) {
				GetCatagoriesResponse categoriesResponse = (GetCatagoriesResponse) response;
				System.out.println("[DEBUG] Process GetCatagoriesListener success");
				if(isService){
					// Per-language keys keep the Thai and English JSON apart; for any other langID
					// nothing is put, but commit still runs.
					SharedPreferences preferences = context.getSharedPreferences("com.iplus.infradar.Shared", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					if (langID.equalsIgnoreCase(LanguageSupport.getTHAI_ID())) {
						Shared.CATEGORY_JSON_TH = categoriesResponse.json;
						editor.putString("com.iplus.infradar.Shared.CATEGORY_JSON_TH", Shared.CATEGORY_JSON_TH);

					} else if (langID
							.equalsIgnoreCase(LanguageSupport.getENGLISH_ID())) {
						Shared.CATEGORY_JSON_EN = categoriesResponse.json;
						editor.putString("com.iplus.infradar.Shared.CATEGORY_JSON_EN", Shared.CATEGORY_JSON_EN);
					}
					editor.commit();
				}
				// The device locale is mapped through getECLanguageCode, and comparing the result
				// with langID picks the branch below.
				String currentLangID="";
				if(!isService)
					currentLangID = LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString());
				else
					currentLangID = LanguageSupport.getECLanguageCode(context.getResources().getConfiguration().locale.toString());
				if (langID.equalsIgnoreCase(currentLangID)) {

					// Only the device-language response replaces the shared list and map; if an id
					// repeats, the map keeps the last name.
					Shared.mainCategoriesList = categoriesResponse.categories;
					HashMap<String, String> cates = new HashMap<String, String>();

					for (MainCategory cate : categoriesResponse.categories) {
						cates.put(cate.id, cate.name);
					}

					Shared.mainCategoriesHash = cates;

					// Null stays null in service mode, where no follow-up is made.
					GetCategoriesListener cateList = null;

					// switch to the other language so it is fetched next
					if (langID.equalsIgnoreCase(LanguageSupport.getTHAI_ID())) {
						Shared.CATEGORY_JSON_TH = categoriesResponse.json;
						// langID is flipped on this instance before the new listener copies it;
						// e.g. a Thai response sets langID to the English id, and the new request
						// fetches English.
						langID = LanguageSupport.getENGLISH_ID();

					} else if (langID
							.equalsIgnoreCase(LanguageSupport.getENGLISH_ID())) {
						Shared.CATEGORY_JSON_EN = categoriesResponse.json;
						langID = LanguageSupport.getTHAI_ID();
					}
					if(!isService){
						Shared.save(activity);
						cateList = new GetCategoriesListener(activity, langID);
						cateList.doRequest();
					}
					// The follow-up's response is not in the device language, so it lands in the
					// else branch and leads on to group maps.
					return;
				}else{
					if (langID.equalsIgnoreCase(LanguageSupport.getTHAI_ID())) {
						Shared.CATEGORY_JSON_TH = categoriesResponse.json;
					}else if (langID.equalsIgnoreCase(LanguageSupport.getENGLISH_ID())) {
						Shared.CATEGORY_JSON_EN = categoriesResponse.json;
					}

					if(!isService){
						Shared.save(activity);
						GetGroupMapsListener list = new GetGroupMapsListener(activity);
						list.doRequest();
					}
				}
			}
		} else {
			// Failures are logged, and in UI mode the progress dialog is replaced by the server's
			// errMessage.
			System.out.println("Other Response : " + response.getClass().getName());
			if(!isService){
				Shared.dismissECProgress();
				Shared.showDialog(activity, response.errMessage);
			}
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		// Copies the current langID, which may already be flipped, but not isService, so the copy
		// starts in UI mode.
		return new GetCategoriesListener(activity, langID);
	}

}
