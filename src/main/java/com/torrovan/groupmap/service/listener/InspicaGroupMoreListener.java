/*
 * Loads the full entry list of one group after its "More..." entry is picked, and swaps that list
 * into the section adapter held in Shared.sectionAdapter. doRequest shows a progress dialog, sets
 * the search mode to INSPICA_GROUP and sends the category id as groupId with the keyword.
 * onProcessFinish resets the mode to DEFAULT on every path. On success the first group's entries
 * replace the section at sectionPosition. The section expanded by the previous call, found through
 * Shared.sectionMoreOldView's tag, is cut back to its earlier length plus its "More..." entry.
 * Expanded lists are cached per section index in Shared.tempSectionAdapter.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.graphics.Color;
import android.util.Pair;

import com.torrovan.groupmap.adapter.SectionComposerAdvanceSearchAdapter;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.service.response.InspicaResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InspicaGroupMoreListener extends APIListener {

	private String keyword;
	private String catId;
	private SectionComposerAdvanceSearchAdapter sectionAdapter;
	/**
	 * A list position, not a section index; it is turned into a section index through
	 * getSectionForPosition.
	 */
	private int sectionPosition;
	private int groupPosition;

	/**
	 * This constructor sends an empty category id and leaves the adapter null and both positions
	 * 0.
	 */
	public InspicaGroupMoreListener(Activity activity, String keyword) {
		super(activity);
		this.keyword = keyword;
		this.catId = "";
	}

	public InspicaGroupMoreListener(Activity activity, SectionComposerAdvanceSearchAdapter sectionAdapter, int sectionPosition, String keyword, String categoryId, int groupPosition) {
		super(activity);
		this.keyword = keyword;
		this.catId = categoryId;
		this.groupPosition = groupPosition;
		this.sectionAdapter = sectionAdapter;
		this.sectionPosition = sectionPosition;
	}

	@Override
	public APIListener newInstance(Activity activity) {
		return new InspicaGroupMoreListener(activity, sectionAdapter, sectionPosition, keyword, catId, groupPosition);
	}

	@Override
	public void doRequest() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Shared.showECProgress(activity, R.string.message_please_wait);
			}
		});

		Shared.searchInspicaMode = Shared.SearchMode.INSPICA_GROUP;

		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("groupId", catId);
			json.put("keyword", keyword);
			json.put("ismall", false);
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());

		ServiceParams serviceParam = new ServiceParams(Service.SEARCH_INSPICA_GROUP, maps);
		infradarFactory.execute(serviceParam);
	}

	@Override
	public void onProgressUpdate(Integer... values) {}

	/**
	 * Collects each list2 entry whose id differs from the id of at least one list1 entry.
	 * Duplicates fall away under the set's equality, and the result has no set order.
	 */
	public ArrayList<InspicaDocList> unionList(List<InspicaDocList> list1, List<InspicaDocList> list2) {
	    Set<InspicaDocList> set = new HashSet<InspicaDocList>();
	    
	    for(InspicaDocList doc1 : list1) {
	    	for(InspicaDocList doc2 : list2) {
	    		if(doc1.id!=doc2.id) {
	    			set.add(doc2);
	    		}
	    	}
	    }
	    
	    return new ArrayList<InspicaDocList>(set);
	}
	
	/**
	 * Returns the list2 entries whose id matches no list1 entry. The check is made when the inner
	 * loop reaches the last list1 element. Example: list1 ids {1,2} and list2 ids {2,3} give [3].
	 * An empty list1 gives an empty result, and the order is not kept.
	 */
	public ArrayList<InspicaDocList> differenceList(List<InspicaDocList> list1, List<InspicaDocList> list2) {
		Set<InspicaDocList> diff = new HashSet<InspicaDocList>();
		
		boolean isSame = false;
		int countList1 = 0;
		for(InspicaDocList doc2 : list2) {
			isSame = false;
			countList1 = 0;
			
	    	for(InspicaDocList doc1 : list1) {
	    		countList1++;
	    		if(doc1.id==doc2.id) {
	    			isSame = true;
	    		}
	    		
	    		if(countList1==list1.size()) {
	    			if(!isSame) {
	    				diff.add(doc2);
	    			}
	    		}
	    	}
			
		}
		
		return new ArrayList<InspicaDocList>(diff);
	}

	@Override
	public void onProcessFinish(final Response response) {

		if(response.success) {
			if(response instanceof InspicaResponse) {
				InspicaResponse poiPointResponse = (InspicaResponse) response;
				final SectionComposerAdvanceSearchAdapter section = (SectionComposerAdvanceSearchAdapter) Shared.sectionAdapter;
				
				List<InspicaDocList> tmp = new ArrayList<InspicaDocList>();
				int order = 1;
				// Only the first group of the response is read, so the response must hold at least
				// one group.
				for(InspicaDocList poi : poiPointResponse.inspicas.get(0).pois) {
					// order starts at 1, so entries from the sixth on get the light-blue fade;
					// eight entries fade the 6th, 7th and 8th.
					if(order>=6) {
						poi.fadingColor = Color.parseColor(activity.getString(R.color.IFD_LIGHT_BLUE));
					}
					tmp.add(poi);
					order++;
				}
				
				// The cache map is created on first use and then kept across calls.
				Shared.tempSectionAdapter = Shared.tempSectionAdapter==null? new HashMap<Integer, Pair<String, List<InspicaDocList>>>() : Shared.tempSectionAdapter;
				// The section keeps its existing title (Pair.first) and takes the new list. The
				// same pair is cached and written into section.all.
				Shared.tempSectionAdapter.put(section.getSectionForPosition(sectionPosition), new Pair<String, List<InspicaDocList>>(section.all.get(section.getSectionForPosition(sectionPosition)).first, tmp));
				section.all.set(section.getSectionForPosition(sectionPosition), Shared.tempSectionAdapter.get(section.getSectionForPosition(sectionPosition)));

				if(Shared.sectionMoreOldView!=null) {
					// The tag has the form "section,count": "2,5" rebuilds section 2 from its
					// first 5 cached entries plus the "More..." entry stored on the poi_name
					// child's tag. The cached list must hold at least count entries.
					String[] sectionMore = ((String) Shared.sectionMoreOldView.getTag()).split(",");

					tmp = new ArrayList<InspicaDocList>();
					if(Shared.tempSectionAdapter.get(Integer.parseInt(sectionMore[0]))!=null) {
						for(int i = 0 ; i<Integer.parseInt(sectionMore[1]) ; i++) {
							tmp.add(Shared.tempSectionAdapter.get(Integer.parseInt(sectionMore[0])).second.get(i));
						}

						InspicaDocList more = (InspicaDocList) Shared.sectionMoreOldView.findViewById(R.id.poi_name).getTag();
						tmp.add(more);

						section.all.set(Integer.parseInt(sectionMore[0]), new Pair<String, List<InspicaDocList>>(section.all.get(Integer.parseInt(sectionMore[0])).first, tmp));
					}
				}
				// The view just expanded becomes the one to collapse on the next call.
				Shared.sectionMoreOldView = Shared.sectionMoreCurrentView;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the adapter notification is posted to the UI thread. The list
						// changes above run on the calling thread.
						section.notifyDataSetChanged();
					}
				});

				Shared.dismissECProgress();		
			}
		} else {
			// On failure the progress is closed and the error text is shown, and the sections are
			// left as they were.
			System.out.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);
		}
		Shared.searchInspicaMode = Shared.SearchMode.DEFAULT;
	}

}
