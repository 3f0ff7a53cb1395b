/*
 * Builds a single-choice list of map source names for a SamMapView, where each row shows the icon
 * that Configs maps to that name, the name itself and a check icon when selected. The constructor
 * marks in selectedHash the rows whose name equals sMapView's current source. A row click stores
 * the new source in sMapView, asks it to update, leaves only that row marked and calls
 * notifyDataSetChanged so getView repaints every row. Each getView call records its row in
 * holderList, which getItem and getItemId read back.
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

class MapSourceAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<String> mapNameList;
	/**
	 * Position to the last row view built for it; positions not yet drawn hold null.
	 */
	private HashMap<Integer, View> holderList;
	private SamMapView sMapView;
	/**
	 * Has an entry for every position, so the unboxing in getView never meets null.
	 */
	private HashMap<Integer, Boolean> selectedHash;
	int margin;

	public MapSourceAdapter(Activity context, SamMapView sMapView,
			ArrayList<String> availList) {
		this.context = context;
		this.sMapView = sMapView;
		this.mapNameList = availList;
		// Five dp converted to pixels once, reused as the horizontal margin of the icon, text and
		// check icon.
		margin = UnitUtils.UnitToPixel(context, TypedValue.COMPLEX_UNIT_DIP, 5);

		holderList = new HashMap<Integer, View>();
		selectedHash = new HashMap<Integer, Boolean>();
		// For example, names [A, B, C] with B selected give {0: false, 1: true, 2: false}.
		for (int i = 0; i < availList.size(); i++) {
			if (availList.get(i).equals(sMapView.getMapSourceSelected()))
				selectedHash.put(i, true);
			else
				selectedHash.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mapNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return holderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// getView assigns an id only to the icon, not to the row layout read here.
		return Long.valueOf(holderList.get(position).getId());
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a fresh row.
		RelativeLayout mapSourceLayout = new RelativeLayout(context);
		mapSourceLayout.setPadding(5, 5, 5, 5);
		mapSourceLayout.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				UnitUtils.dipToPixel(context, 50)));
		mapSourceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured as final, so each row's listener selects its own name.
				sMapView.setMapSourceSelected(mapNameList.get(position));
				sMapView.updateCurrentMapSource();
				// Clearing every entry before setting one leaves exactly one checked row even if
				// several names matched at construction.
				for (int i = 0; i < mapNameList.size(); i++) {
					selectedHash.put(i, false);
				}
				selectedHash.put(position, true);
				notifyDataSetChanged();
			}
		});
		// layout background
		if (selectedHash.get(position))
			mapSourceLayout.setBackgroundColor(Color.GRAY);
		else
			mapSourceLayout
					.setBackgroundResource(android.R.color.transparent);

		ImageView mapIcon = new ImageView(context);
		LayoutParams mapIconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mapIconParams.setMargins(margin, 0, 0, 0);
		mapIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mapIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mapIcon.setAdjustViewBounds(true);
		mapIcon.setBackgroundResource(android.R.color.transparent);
		mapIcon.setLayoutParams(mapIconParams);
		// A name without a bitmap in the icon map passes null and leaves the icon empty.
		mapIcon.setImageBitmap(Configs.getInstance().getIconMap()
				.get(mapNameList.get(position)));
		// Ids start at 1 because a RelativeLayout anchor of 0 means no anchor; position 0 gets id
		// 1.
		mapIcon.setId(position + 1);
		mapSourceLayout.addView(mapIcon);

		LayoutParams mapNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mapNameParams.setMargins(margin, 0, margin, 0);
		mapNameParams.addRule(RelativeLayout.RIGHT_OF, mapIcon.getId());
		mapNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView mapName = new TextView(context);
		mapName.setTextColor(Color.WHITE);
		mapName.setText(mapNameList.get(position));
		mapName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mapName.setLayoutParams(mapNameParams);
		mapSourceLayout.addView(mapName);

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
			mapSourceLayout.addView(okIcon);
		}

		holderList.put(position, mapSourceLayout);
		return mapSourceLayout;
	}

}
