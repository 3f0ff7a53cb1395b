/*
 * Builds a single-choice list of map type names for a SamMapView, each row showing a fixed layers
 * icon, the name and a check icon when selected. The constructor marks in selectedHash the rows
 * matching sMapView's current type. A row click stores the type in sMapView, calls
 * updateCurrentMapSource so the map reloads with it, keeps only that row marked and calls
 * notifyDataSetChanged so getView rebuilds the rows. Each row built is kept in holderList for
 * getItem and getItemId.
 */
package com.torrovan.sam.engine;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrovan.sam.R;
import com.torrovan.sam.system.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;

class MapTypeAdapter extends BaseAdapter {

	private Activity context;
	private SamMapView sMapView;
	private ArrayList<String> mapTypeList;
	/**
	 * Position to the last row view built for it; positions not yet drawn hold null.
	 */
	private HashMap<Integer, View> holderList;
	/**
	 * Filled for every position so getView's unboxing of these values never sees null.
	 */
	private HashMap<Integer, Boolean> selectedHash;
	int margin;

	public MapTypeAdapter(Activity context, SamMapView sMapView,
			ArrayList<String> mapTypeList) {
		this.context = context;
		this.sMapView = sMapView;
		this.mapTypeList = mapTypeList;
		// Five dp in pixels, computed once and used as horizontal margin in each row.
		margin = UnitUtils.UnitToPixel(context, TypedValue.COMPLEX_UNIT_DIP, 5);

		holderList = new HashMap<Integer, View>();
		selectedHash = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mapTypeList.size(); i++) {
			// For example, types [X, Y] with Y selected give {0: false, 1: true}.
			if (mapTypeList.get(i).equals(sMapView.getMapTypeSelected()))
				selectedHash.put(i, true);
			else
				selectedHash.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mapTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return holderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Only the icon gets an id in getView, so this reads the row layout's unset id.
		return Long.valueOf(holderList.get(position).getId());
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on every call; convertView is ignored.
		RelativeLayout mapTypeLayout = new RelativeLayout(context);
		mapTypeLayout.setPadding(5, 5, 5, 5);
		mapTypeLayout.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				UnitUtils.dipToPixel(context, 50)));
		mapTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is stored before updateCurrentMapSource so the update sees the new
				// choice.
				sMapView.setMapTypeSelected(mapTypeList.get(position));
				sMapView.updateCurrentMapSource();
				// Resetting all entries then setting one keeps a single checked row;
				// notifyDataSetChanged then redraws each row's background and check icon.
				for (int i = 0; i < mapTypeList.size(); i++) {
					selectedHash.put(i, false);
				}
				selectedHash.put(position, true);
				notifyDataSetChanged();
			}
		});
		// layout background
		if (selectedHash.get(position))
			mapTypeLayout.setBackgroundColor(Color.GRAY);
		else
			mapTypeLayout.setBackgroundResource(android.R.color.transparent);

		ImageView mapIcon = new ImageView(context);
		LayoutParams mapIconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mapIconParams.setMargins(margin, 0, 0, 0);
		mapIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mapIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mapIcon.setAdjustViewBounds(true);
		mapIcon.setBackgroundResource(android.R.color.transparent);
		mapIcon.setLayoutParams(mapIconParams);
		mapIcon.setImageResource(R.drawable.ic_action_layers_dark);
		// Offset by one because an anchor id of 0 would leave the text without its RIGHT_OF
		// anchor.
		mapIcon.setId(position + 1);
		mapTypeLayout.addView(mapIcon);

		LayoutParams mapNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mapNameParams.setMargins(margin, 0, margin, 0);
		mapNameParams.addRule(RelativeLayout.RIGHT_OF, mapIcon.getId());
		mapNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView mapName = new TextView(context);
		mapName.setTextColor(Color.WHITE);
		mapName.setText(mapTypeList.get(position));
		mapName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mapName.setLayoutParams(mapNameParams);
		mapTypeLayout.addView(mapName);

		// Only the selected row gets the right-aligned check icon.
		if (selectedHash.get(position)) {
			LayoutParams okIconParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			okIconParams.setMargins(margin, 0, margin, 0);
			okIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			okIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView okIcon = new ImageView(context);
			okIcon.setAdjustViewBounds(true);
			okIcon.setBackgroundResource(android.R.color.transparent);
			okIcon.setLayoutParams(okIconParams);
			okIcon.setImageResource(R.drawable.ic_action_ok_dark);
			mapTypeLayout.addView(okIcon);
		}

		holderList.put(position, mapTypeLayout);
		return mapTypeLayout;
	}

}
