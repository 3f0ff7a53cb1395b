/*
 * Shows advanced search results as a sectioned list over `all`, a list of pairs of section title
 * and items. It starts as Shared.searchResultAdvanceComposer, and setAllData can replace it. A
 * flat list position is mapped to its section and item by adding up section sizes in order. Items
 * with id above -1 are results: the row shows an address, and a click requests point info and
 * closes the advanced search UI. An item with id -1 is a "more" row: a click tags the shared
 * current view with the section and its last index, then starts a request for more items of that
 * category. A nonzero fadingColor makes the row fade once to white.
 */
package com.torrovan.groupmap.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.obledor.android.util.UnitUtil;
import com.obledor.widget.AmazingAdapter;
import com.obledor.widget.AmazingListView;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.service.listener.GetPointInfoListener;
import com.torrovan.groupmap.service.listener.InspicaGroupMoreListener;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.ArgbEvaluator;

import java.util.ArrayList;
import java.util.List;

public class SectionComposerAdvanceSearchAdapter extends AmazingAdapter implements View.OnClickListener {
	/**
	 * These fields are static, so constructing a new adapter replaces act and listView for every
	 * instance.
	 */
	private static AmazingListView listView;
	private static ArrayList<InspicaDocList> pois = new ArrayList<InspicaDocList>();
	// List< Pair< section , list of items for that section > > 
	public List< Pair<String, List<InspicaDocList>> > all = Shared.searchResultAdvanceComposer;
	private static Activity act;
	public SectionComposerAdvanceSearchAdapter( Activity act,AmazingListView listView,ArrayList<InspicaDocList> poiResult ) {
		this.act = act;
		this.listView = listView;
		setPoiResult(poiResult);
	}

	/**
	 * pois is static and is not cleared here, so each call appends every item currently in `all`
	 * again.
	 */
	public void setPoiResult(ArrayList<InspicaDocList> poiResult){
		for (int i = 0; i < all.size(); i++) {
			for (int j = 0; j < all.get(i).second.size(); j++) {
				pois.add(all.get(i).second.get(j));
			}
		}
	}
	
	
	@Override
	public int getCount() {
		// Sums the section sizes; sections of sizes 3 and 2 give 5.
		int res = 0;
		for (int i = 0; i < all.size(); i++) {
			res += all.get(i).second.size();
		}
		return res;
	}

	@Override
	public InspicaDocList getItem(int position) {
		int c = 0;
		// With section sizes 3 and 2, position 4 skips section 0 (c becomes 3) and returns item 4
		// - 3 = 1 of section 1. Positions outside 0 to count-1 return null.
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return all.get(i).second.get(position - c);
			}
			c += all.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.headerText);
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
		
	}

	@Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		View res = convertView; 
		final InspicaDocList composer = getItem(position);
		// Only ids of -1 or more inflate a layout; any lower id keeps convertView unchanged as the
		// row.
		if(composer.id>-1){
			res = act.getLayoutInflater().inflate(R.layout.item_composer_advance_search, null);
		}else if(composer.id==-1){
			res = act.getLayoutInflater().inflate(R.layout.item_composer_advance_search_more, null);
		}
		
		TextView poiNameText = (TextView) res.findViewById(R.id.poi_name);
		TextView poiAddr = (TextView) res.findViewById(R.id.poi_address);
		poiNameText.setText(composer.name);
		poiNameText.setTag(composer);
		System.out.println("[Section Advance] ID= "+composer.id+", Name = "+composer.name+", Address = "+composer.province);
		if(composer.id>-1){
			System.out.println("----- GEN ID MORE THAN -1 ----");
			StringBuilder address = new StringBuilder();
			// Non-blank parts are joined in the order road, subdistrict, district, province, each
			// followed by ", " except province. With road "A", district "B" and a blank province,
			// the result is "A, B, ".
			if(composer.road!=null&&composer.road.trim().length()>0){
				address.append(composer.road).append(", ");
			}
			if(composer.subdistrict!=null&&composer.subdistrict.trim().length()>0){
				address.append(composer.subdistrict).append(", ");
			}
			if(composer.district!=null&&composer.district.trim().length()>0){
				address.append(composer.district).append(", ");
			}
			if(composer.province!=null&&composer.province.trim().length()>0){
				address.append(composer.province);
			}
			poiAddr.setText(address.toString());
			res.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The point info request is started first, then the search pager is hidden and
					// the search action view collapsed; the tablet layout also hides its shadow
					// view.
					new GetPointInfoListener(act, String.valueOf(composer.id), composer.poiType).doRequest();
					if(UnitUtil.isTablet(act)){
						MainTabletActivity mainAct = (MainTabletActivity)Shared.INFRADAR;
						mainAct.getAdvanceSearchPager().setVisibility(View.GONE);
						mainAct.getMenuSearch().collapseActionView();
						mainAct.getAdvanceSearchShadow().setVisibility(View.GONE);
					}else{
						MainActivity mainAct = (MainActivity)Shared.INFRADAR;
						mainAct.getAdvanceSearchPager().setVisibility(View.GONE);
						mainAct.getMenuSearch().collapseActionView();
					}
					
				}
			});
		}else{
			System.out.println("----- GEN ID MORE EQUAL -1 ----");
			res.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( Shared.INFRADAR instanceof MainActivity ){
						Shared.sectionMoreCurrentView = v;
						// The tag is "section,lastIndex" and is read from Shared.sectionAdapter's
						// data, not this adapter's. For example, section 1 holding 4 items gives
						// "1,3". The more request gets the current search query text and the
						// item's catId.
						Shared.sectionMoreCurrentView.setTag(getSectionForPosition(position)+","+(((SectionComposerAdvanceSearchAdapter )Shared.sectionAdapter).all.get(getSectionForPosition(position)).second.size()-1)); 
						new InspicaGroupMoreListener(act, (SectionComposerAdvanceSearchAdapter)Shared.sectionAdapter, position,
								((MainActivity) Shared.INFRADAR).getSearchView().getQuery().toString(), String.valueOf(composer.catId), getSectionForPosition(position)).doRequest();
					}else if( Shared.INFRADAR instanceof MainTabletActivity ){
						Shared.sectionMoreCurrentView = v;
						Shared.sectionMoreCurrentView.setTag(getSectionForPosition(position)+","+(((SectionComposerAdvanceSearchAdapter )Shared.sectionAdapter).all.get(getSectionForPosition(position)).second.size()-1)); 
						new InspicaGroupMoreListener(act, (SectionComposerAdvanceSearchAdapter)Shared.sectionAdapter, position,
								((MainTabletActivity) Shared.INFRADAR).getSearchView().getQuery().toString(), String.valueOf(composer.catId), getSectionForPosition(position)).doRequest();
					}
				}
			});
		}
		// ArgbEvaluator blends each colour channel separately, so the background passes through
		// mixed colours instead of stepping through raw integer values over the 800 ms.
		if (composer.fadingColor != 0) {
			ObjectAnimator colorFade = ObjectAnimator.ofInt(res, "backgroundColor", composer.fadingColor, Color.WHITE);
			colorFade.setEvaluator(new ArgbEvaluator());
			colorFade.setDuration(800);
			colorFade.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) { }
				
				@Override
				public void onAnimationRepeat(Animator animation) { }
				
				@Override
				public void onAnimationEnd(Animator animation) { 
					// Clearing the colour at the end makes a later rebuild of the row skip the
					// fade.
					composer.fadingColor = 0;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) { }
			});
			colorFade.start();
		}
		
		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header.findViewById(R.id.headerText);
	    lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out of range sections are clamped. With sizes 3 and 2, section 5 becomes 1 and returns
		// 3. If `all` is empty, section becomes -1, the loop does not run, and 0 is returned.
		if (section < 0) section = 0;
	    if (section >= all.size()) section = all.size() - 1;
	    int c = 0;
	    for (int i = 0; i < all.size(); i++) { 
	        if (section == i) { 
	            return c; 
	        }
	        c += all.get(i).second.size();
	    }
	    return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns -1 when the position lies past the last item.
		int c = 0;
		for (int i = 0; i < all.size(); i++) { 
		    if (position >= c && position < c + all.get(i).second.size()) { 
		        return i;	 
		    }
		    c += all.get(i).second.size();
		}
		return -1;
	}
	
	@Override
	public String[] getSections() {
		String[] res = new String[all.size()];
	    for (int i = 0; i < all.size(); i++) { 
	    	// Titles come out in section order, so index i matches the section numbers used by the
	    	// other lookups.
	    	res[i] = all.get(i).first;
	    }
	    return res;
	}

	public void setOnSelectListener(onSelectListener selectListener) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	public void setAllData(List<Pair<String, List<InspicaDocList>>> allData) {
		// Count, item and section lookups read `all` on every call, so they follow the new list at
		// once; pois is not rebuilt.
		this.all = allData;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
	
	public interface onSelectListener {
		public void onSelect(View v);
	}
}
