/*
 * Runs a keyword search grouped by category and publishes the results in Shared for the
 * advanced-search pager. doRequest sets Shared.searchInspicaMode to INSPICA_GROUP and sends the
 * session, group id, keyword, ismall=false and language code as one JSON string. onProcessFinish
 * handles the result. Each returned group that has more hits than entries gets a trailing
 * "More..." marker. The groups and their flattened entries are then stored in Shared, and the
 * composed advanced-search data is pushed into the pager's first page on the UI thread before the
 * mode goes back to DEFAULT. Tablets always take this path, phones only while the search action
 * view is expanded.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.view.View;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.adapter.PagerAdapter;
import com.torrovan.groupmap.adapter.SectionComposerAdvanceSearchAdapter;
import com.torrovan.groupmap.fragment.AdvanceSearchFragment;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.model.Inspica;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.service.response.InspicaResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.DataListResultAdvanceSearch;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.LanguageSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InspicaGroupListener extends APIListener {

	private String keyword;
	private String groupId;
	
	/**
	 * Without an explicit group this listener sends the fixed group id "97".
	 */
	public InspicaGroupListener(Activity activity, String keyword) {
		super(activity);
		this.keyword = keyword;
		this.groupId = "97";
	}
	
	public InspicaGroupListener(Activity activity, String keyword, String groupId) {
		super(activity);
		this.keyword = keyword;
		this.groupId = groupId;
	}

	@Override
	public APIListener newInstance(Activity activity) {
		// The rebuilt listener keeps this one's keyword and group.
		return new InspicaGroupListener(activity, keyword, groupId);
	}

	@Override
	public void doRequest() {

		// The mode is set before the request is sent and is set back to DEFAULT only by
		// onProcessFinish.
		Shared.searchInspicaMode = Shared.SearchMode.INSPICA_GROUP;

		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("groupId", groupId);
			json.put("keyword", keyword);
			// This listener always sends ismall as false.
			json.put("ismall", false);
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());

		ServiceParams serviceParam = new ServiceParams(Service.SEARCH_INSPICA_GROUP, maps);
		infradarFactory.execute(serviceParam);		
		System.out.println("[DEBUG] process Search Inspica Group execute...");

	}

	@Override
	public void onProgressUpdate(Integer... values) {}

	@Override
	public void onProcessFinish(final Response response) {
		// Tablets cast the activity to MainTabletActivity and phones to MainActivity, so the
		// activity passed in must be of the matching class or the cast throws.
		if(UnitUtil.isTablet(activity)) {
			
			if(response != null && response.success) {
				if(response instanceof InspicaResponse) {
					InspicaResponse poiPointResponse = (InspicaResponse) response;

					for(Inspica inspica : poiPointResponse.inspicas) {
						// Example: numFound 25 with 10 entries returned appends a "More..." entry,
						// giving 11. numFound equal to the entry count adds nothing. The marker's
						// id is -1 and its catId carries the group's id.
						if(inspica.numFound>inspica.pois.size()) {
							InspicaDocList more = new InspicaDocList();
							more.id = -1;
							more.catId = inspica.groupID;
							more.name = "More...";
							inspica.pois.add(more);
						}
					}

					// The current and First fields point to the same list object; neither is a
					// copy.
					Shared.inspicas = Shared.inspicasFirst = poiPointResponse.inspicas;

					// Entries are flattened group by group in response order, each group's
					// "More..." marker included after its own entries.
					Shared.inspicaDocLists = new ArrayList<InspicaDocList>();
					for(Inspica inspica : Shared.inspicas) {
						for(InspicaDocList docList : inspica.pois) {
							Shared.inspicaDocLists.add(docList);
						}
					}
					Shared.inspicaDocListsFirst = Shared.inspicaDocLists;
				}
			} else {
				// The log line handles a null response, and the progress dialog is closed on this
				// path.
				System.out.println("Other Response : " + (response != null ? response.getClass().getName() : null));
				Shared.dismissECProgress();
			}

			/**ADVANCE SEARCH*/
			Shared.searchResultAdvanceComposer = DataListResultAdvanceSearch.getAllData();
			// The advanced-search data is rebuilt after both success and failure, so the pager is
			// refreshed either way.
			final PagerAdapter adapterPager = ((MainTabletActivity) activity).getAdvanceSearchAdapter();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() { 
					((MainTabletActivity) activity).getAdvanceSearchPager().setVisibility(View.VISIBLE);
					((MainTabletActivity) activity).getAdvanceSearchShadow().setVisibility(View.VISIBLE);
					// The pager adapter is notified first. Then page 0, which must be an
					// AdvanceSearchFragment, gets the new data in its section adapter.
					adapterPager.notifyDataSetChanged();
					SectionComposerAdvanceSearchAdapter adapterSection = ((AdvanceSearchFragment) adapterPager.getItem(0)).getAdapter();
					adapterSection.setAllData(Shared.searchResultAdvanceComposer);
					adapterSection.notifyDataSetChanged();
				}
			});
			
			// The mode is reset here, on the calling thread, without waiting for the posted UI
			// update.
			Shared.searchInspicaMode = Shared.SearchMode.DEFAULT;
			
		} else {
			// On a phone whose search action view is collapsed, the response is ignored and the
			// mode stays INSPICA_GROUP.
			if(((MainActivity) activity).getMenuSearch().isActionViewExpanded()) {

				if(response != null && response.success) {
					if(response instanceof InspicaResponse) {
						InspicaResponse poiPointResponse = (InspicaResponse) response;

						for(Inspica inspica : poiPointResponse.inspicas) {
							// As in the tablet branch, a "More..." entry is added last when the
							// server found more hits than it returned.
							if(inspica.numFound>inspica.pois.size()) {
								InspicaDocList more = new InspicaDocList();
								more.id = -1;
								more.catId = inspica.groupID;
								more.name = "More...";
								inspica.pois.add(more);
							}
						}

						Shared.inspicas = Shared.inspicasFirst = poiPointResponse.inspicas;

						Shared.inspicaDocLists = new ArrayList<InspicaDocList>();
						for(Inspica inspica : Shared.inspicas) {
							for(InspicaDocList docList : inspica.pois) {
								Shared.inspicaDocLists.add(docList);
							}
						}
						Shared.inspicaDocListsFirst = Shared.inspicaDocLists;
					}
				} else {
					System.out.println("Other Response : " + (response != null ? response.getClass().getName() : null));
					Shared.dismissECProgress();
				}

				/**ADVANCE SEARCH*/
				Shared.searchResultAdvanceComposer = DataListResultAdvanceSearch.getAllData();
				final PagerAdapter adapterPager = ((MainActivity) activity).getAdvanceSearchAdapter();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() { 

						// The expanded state is checked again when the runnable runs, since the
						// search view can be collapsed between posting and running.
						if(((MainActivity) activity).getMenuSearch().isActionViewExpanded()) {
							((MainActivity) activity).getAdvanceSearchPager().setVisibility(View.VISIBLE);
							adapterPager.notifyDataSetChanged();
							SectionComposerAdvanceSearchAdapter adapterSection = ((AdvanceSearchFragment) adapterPager.getItem(0)).getAdapter();
							adapterSection.setAllData(Shared.searchResultAdvanceComposer);
							adapterSection.notifyDataSetChanged();
						}

					}
				});

				Shared.searchInspicaMode = Shared.SearchMode.DEFAULT;
			}
		}

	}

}
