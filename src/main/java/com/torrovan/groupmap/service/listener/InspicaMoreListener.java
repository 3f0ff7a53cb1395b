/*
 * Fetches the full item list for one section of the advanced-search results and swaps it into the
 * shared section adapter. doRequest shows a progress dialog, sets Shared.searchInspicaMode to a
 * point search, and posts keyword, category and language through infradarFactory. onProcessFinish
 * expands the chosen section and cuts the section expanded on the previous call back to its short
 * form. Shared.tempSectionAdapter caches each expanded section's full list, and
 * Shared.sectionMoreOldView keeps the last used "more" view, so both must survive between
 * responses.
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

public class InspicaMoreListener extends APIListener {
	
	private String keyword;
	private String catId;
	private int groupPosition;
	private int sectionPosition;
	private SectionComposerAdvanceSearchAdapter sectionAdapter;

	/**
	 * Keyword-only form: the category is sent as an empty string, the adapter stays null and both
	 * positions stay 0.
	 */
	public InspicaMoreListener(Activity activity, String keyword) {
		super(activity);
		this.keyword = keyword;
		this.catId = "";
	}
	
	/**
	 * sectionPosition is a list position that onProcessFinish turns into a section index with
	 * getSectionForPosition. The adapter given here is only carried into newInstance;
	 * onProcessFinish works on Shared.sectionAdapter.
	 */
	public InspicaMoreListener(Activity activity, SectionComposerAdvanceSearchAdapter sectionAdapter, int sectionPosition, String keyword, String catId, int groupPosition) {
		super(activity);
		this.keyword = keyword;
		this.catId = catId;
		this.groupPosition = groupPosition;
		this.sectionAdapter = sectionAdapter;
		this.sectionPosition = sectionPosition;
	}

	@Override
	public APIListener newInstance(Activity activity) {
		// The rebuilt instance repeats the request with this one's keyword, category and section.
		return new InspicaMoreListener(activity, sectionAdapter, sectionPosition, keyword, catId, groupPosition);
	}

	@Override
	public void doRequest() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Shared.showECProgress(activity, R.string.message_please_wait);
			}
		});

		// The mode stays INSPICA_POINT until onProcessFinish sets it back to DEFAULT, on success
		// and failure alike.
		Shared.searchInspicaMode = Shared.SearchMode.INSPICA_POINT;

		// Create JSON
		JSONObject json = new JSONObject();

		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("categoryID", catId);
			json.put("keyword", keyword);
			json.put("langId",
					LanguageSupport.getECLanguageCode(activity
							.getApplicationContext().getResources()
							.getConfiguration().locale.toString()));

		} catch (JSONException e) {
			// If a put fails, the request is still sent with whatever fields were added before the
			// failure.
			e.printStackTrace();
		}

		// Service params
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(Service.SEARCH_INSPICA,
				maps);
		infradarFactory.execute(serviceParam);
	}

	@Override
	public void onProgressUpdate(Integer... progress) {

	}
	
	
	public ArrayList<InspicaDocList> unionList(List<InspicaDocList> list1,
			List<InspicaDocList> list2) {

		Set<InspicaDocList> set = new HashSet<InspicaDocList>();
		for (InspicaDocList doc1 : list1) {
			for (InspicaDocList doc2 : list2) {
				if (doc1.id != doc2.id) {
					set.add(doc2);
				}
			}
		}
		return new ArrayList<InspicaDocList>(set);
	}

	/**
	 * Keeps the items of list2 whose id matches none in list1; duplicates collapse through the set.
	 * If list1 is empty nothing is added, because the add only happens on its last element.
	 */
	public ArrayList<InspicaDocList> differenceList(List<InspicaDocList> list1,
			List<InspicaDocList> list2) {

		Set<InspicaDocList> set = new HashSet<InspicaDocList>();
		for (InspicaDocList doc2 : list2) {
			boolean isSame = false;
			int countList = 0;
			for (InspicaDocList doc1 : list1) {
				countList++;
				if (doc1.id == doc2.id) {
					isSame = true;
				}
				if(countList == list1.size() && isSame == false){
					set.add(doc2);
				}
			}

		}
		return new ArrayList<InspicaDocList>(set);
	}

	@Override
	public void onProcessFinish(Response response) {

		if (response.success) {
			if (response instanceof InspicaResponse) {
				final InspicaResponse poiPointResponse = (InspicaResponse) response;
				
				// The adapter comes from shared state, so the section indices used below refer to
				// whatever adapter is currently published there.
				final SectionComposerAdvanceSearchAdapter section = (SectionComposerAdvanceSearchAdapter)Shared.sectionAdapter;
				
				List<InspicaDocList> tmp = new ArrayList<InspicaDocList>();
				int order = 1;
				// items from the sixth on get the faded color
				for (InspicaDocList poi : poiPointResponse.inspicas.get(0).pois) {
					if (order >= 6) {
						poi.fadingColor = Color.parseColor(activity.getString(R.color.IFD_LIGHT_BLUE));
					}
					tmp.add(poi);
					order++;
				}
				
				// The cache is created on first use and keyed by section index; each entry pairs
				// the section title with its full item list.
				Shared.tempSectionAdapter=Shared.tempSectionAdapter==null?new HashMap<Integer, Pair<String, List<InspicaDocList>>>():Shared.tempSectionAdapter;
				// The pair's first value, the section title, is kept and only the item list is
				// replaced.
				Shared.tempSectionAdapter.put(section.getSectionForPosition(sectionPosition), new Pair<String, List<InspicaDocList>>(section.all.get(section.getSectionForPosition(sectionPosition)).first, tmp));
				section.all.set(section.getSectionForPosition(sectionPosition), Shared.tempSectionAdapter.get(section.getSectionForPosition(sectionPosition)));

				
				if(Shared.sectionMoreOldView!=null){

					// The tag holds "section,count"; for example "2,5" means section 2 showed 5
					// items before its "more" row.
					String[] sectionMore = ((String)Shared.sectionMoreOldView.getTag()).split(",");
					
					tmp = new ArrayList<InspicaDocList>();

					if(Shared.tempSectionAdapter.get(Integer.parseInt(sectionMore[0]))!=null){
						
						
						// Rebuilds the old section from its cached full list, so count must not
						// exceed that list's size.
						for (int i=0; i < Integer.parseInt(sectionMore[1]);i++) {
							tmp.add(Shared.tempSectionAdapter.get(Integer.parseInt(sectionMore[0])).second.get(i));
						}
						//update old select
						InspicaDocList more = (InspicaDocList) Shared.sectionMoreOldView.findViewById(R.id.poi_name).getTag();
						tmp.add(more);
						
						section.all.set(Integer.parseInt(sectionMore[0]), new Pair<String, List<InspicaDocList>>(section.all.get(Integer.parseInt(sectionMore[0])).first, tmp));
						
					}
				}
				

				
				// The view tapped for this request becomes the one collapsed when the next
				// response arrives.
				Shared.sectionMoreOldView = Shared.sectionMoreCurrentView;
			
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						section.notifyDataSetChanged();
						
					}
				});
				
				Shared.dismissECProgress();
			}
		} else {
			System.out.println("Other Response : "
					+ response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);
		}
		
		Shared.searchInspicaMode = Shared.SearchMode.DEFAULT;
	}

}
