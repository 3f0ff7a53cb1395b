/*
 * Shows point search results as a sectioned list read straight from Shared.searchResultComposer on
 * every call. A flat position is mapped to its section and item by adding up section sizes in
 * order. Each row shows the name, the trimmed address, and the distance from the current location,
 * plus the logo, else the picture, else a placeholder image. A promotion icon appears when the
 * item has promotions. A click stores the item in Shared.poiInfoSelect and opens PointInfoActivity
 * with it as the "POI_INFO" extra. The section lookups serve both the row headers and the pinned
 * header.
 */
package com.torrovan.groupmap.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obledor.widget.AmazingAdapter;
import com.torrovan.groupmap.PointInfoActivity;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.GeoUtil;
import com.torrovan.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class SectionComposerPoiInfoAdapter extends AmazingAdapter implements View.OnClickListener {
	/**
	 * Static and filled in the constructor without clearing, so each new adapter appends every
	 * current result again.
	 */
	private static ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();
	private onSelectListener selectListener;
	private static Activity act;
	private boolean isInspica = false;
	/**
	 * One image loader per adapter instance, created in the constructor.
	 */
	private ImageLoader imageLoader;
	public SectionComposerPoiInfoAdapter( Activity act,ArrayList<PoiInfo> poiResult ) {
		this.act = act;
		imageLoader = new ImageLoader(act);
		for (int i = 0; i < Shared.searchResultComposer.size(); i++) {
			for (int j = 0; j < Shared.searchResultComposer.get(i).second.size(); j++) {
				pois.add(Shared.searchResultComposer.get(i).second.get(j));
			}
		}
	}
	
	
	@Override
	public int getCount() {
		int res = 0;
		for (int i = 0; i < Shared.searchResultComposer.size(); i++) {
			res += Shared.searchResultComposer.get(i).second.size();
		}
		return res;
	}

	@Override
	public PoiInfo getItem(int position) {
		int c = 0;
		// With section sizes 2 and 4, position 3 skips section 0 (c becomes 2) and returns item 1
		// of section 1. Positions past the end return null.
		for (int i = 0; i < Shared.searchResultComposer.size(); i++) {
			if (position >= c && position < c + Shared.searchResultComposer.get(i).second.size()) {
				return Shared.searchResultComposer.get(i).second.get(position - c);
			}
			c += Shared.searchResultComposer.get(i).second.size();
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
		// A recycled row is reused. Every field below is set again on each bind, the category text
		// is always hidden, and the click listener is replaced, so no data is carried over from
		// the row's previous item.
		if (res == null) res = act.getLayoutInflater().inflate(R.layout.item_composer, null);
		//> set view here!!
		ImageView image = (ImageView) res.findViewById(R.id.poi_image);
		TextView poiNameText = (TextView) res.findViewById(R.id.poi_name);
		TextView poiCate = (TextView) res.findViewById(R.id.poi_cat);
		TextView poiAddr = (TextView) res.findViewById(R.id.poi_address);
		ImageView promoIcon = (ImageView) res.findViewById(R.id.poi_promo_image);
		LinearLayout layout = (LinearLayout) res.findViewById(R.id.poi_distance_layout);
		TextView distanceText = (TextView) res.findViewById(R.id.poi_away);
		
		final PoiInfo composer = getItem(position);
		poiNameText.setText(composer.name);
		poiNameText.setTag(composer);
		poiCate.setVisibility(View.GONE);
		// address, logo, picture and promotions are dereferenced without null checks, so each must
		// be non-null.
		poiAddr.setText(composer.address.trim());
		// The item's coordinates come first, then the current latitude and longitude from
		// InfradarLocation.
		distanceText.setText(GeoUtil.calculateDistance(act,
				composer.lat,
				composer.lon,
				InfradarLocation.getLatitude(),
				InfradarLocation.getLongitude()));
		// An empty logo falls back to the picture, and an empty picture falls back to the noimage
		// drawable.
		if(!composer.logo.equalsIgnoreCase("")){
			Shared.imageManager.displayImage(composer.logo, act, image);
		}else if(!composer.picture.equalsIgnoreCase("")){
			Shared.imageManager.displayImage(composer.picture, act, image);
		}else{
			image.setImageResource(R.drawable.noimage);
		}
		if(!composer.logo.equalsIgnoreCase("")){
			imageLoader.DisplayImage(composer.logo, image);
		}else if(!composer.picture.equalsIgnoreCase("")){
			imageLoader.DisplayImage(composer.picture, image);
		}else{
			image.setImageResource(R.drawable.noimage);
		}
		promoIcon.setVisibility(getItem(position).promotions.size()>0?View.VISIBLE:View.GONE);
		
		res.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared selection is set before the activity starts. PoiInfo must be
				// Serializable or Parcelable for this putExtra call to compile.
				Shared.poiInfoSelect = composer;
				Intent i = new Intent(act, PointInfoActivity.class);
				i.putExtra("POI_INFO", composer);
				act.startActivity(i);

			}
		});
		
		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header.findViewById(R.id.headerText);
	    lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out of range sections are clamped. With sizes 2 and 4, section 9 becomes 1 and returns
		// 2. An empty result list returns 0.
		if (section < 0) section = 0;
	    if (section >= Shared.searchResultComposer.size()) section = Shared.searchResultComposer.size() - 1;
	    int c = 0;
	    for (int i = 0; i < Shared.searchResultComposer.size(); i++) { 
	        if (section == i) { 
	            return c; 
	        }
	        c += Shared.searchResultComposer.get(i).second.size();
	    }
	    return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns -1 when the position lies past the last item.
		int c = 0;
		for (int i = 0; i < Shared.searchResultComposer.size(); i++) { 
		    if (position >= c && position < c + Shared.searchResultComposer.get(i).second.size()) { 
		        return i;	 
		    }
		    c += Shared.searchResultComposer.get(i).second.size();
		}
		return -1;
	}
	
	@Override
	public String[] getSections() {
		String[] res = new String[Shared.searchResultComposer.size()];
	    for (int i = 0; i < Shared.searchResultComposer.size(); i++) { 
	    	res[i] = Shared.searchResultComposer.get(i).first;
	    }
	    return res;
	}

	public void setOnSelectListener(onSelectListener selectListener) {
		// The listener is only stored; nothing in this class calls onSelect.
		this.selectListener = selectListener;
	}

	@Override
	public void onClick(View v) {
		
	}

	public interface onSelectListener {
		public void onSelect(View v);
	}


	@Override
	public Filter getFilter() {
		return null;
	}


	public boolean isInspica() {
		return isInspica;
	}


	public void setInspica(boolean isInspica) {
		// The flag is only stored and returned; nothing else in this class reads it.
		this.isInspica = isInspica;
	}
	
}
