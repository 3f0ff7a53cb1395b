/*
 * Shows each GroupMapCategory as a row with its name and an icon, and turns a row click into a
 * filtered point search. The row whose name matches the localized "all categories" string gets a
 * fixed icon. Other rows take a bitmap already held by the shared image manager, or else ask the
 * image cache to load one into the view. On click, every row recorded in rowViews gets the default
 * background, the clicked row is highlighted, and the main activity for the device type runs a
 * search with the category id. In activity mode, the selected ids are first stored in that
 * activity's static fields.
 */
package com.torrovan.groupmap.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.adapter.viewholder.GroupMapViewHolder;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.ImageUtil;
import com.torrovan.widget.TintButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Category list adapter. Every getView call inflates a fresh row; rowViews and holders keep the
 * latest row of each position.
 */
public class GroupMapsCategoryAdapter extends ArrayAdapter<GroupMapCategory>{
	private Activity act;
	private boolean isActivityMode=false;
	/**
	 * Both lists are indexed by position. They stay aligned with positions only while each
	 * position is first built in order 0, 1, 2 and so on; a first build of position 5 while a list
	 * has 3 entries appends it at index 3.
	 */
	private ArrayList<GroupMapViewHolder> holders;
	private ArrayList<View> rowViews;
	public GroupMapsCategoryAdapter(Activity act,List<GroupMapCategory> objects,boolean isActivityMode) {
		super(act,R.layout.item_groupmap,R.id.group_name, objects);
		this.act = act;
		holders = new ArrayList<GroupMapViewHolder>();
		rowViews = new ArrayList<View>();
		this.isActivityMode = isActivityMode;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = act.getLayoutInflater().inflate(R.layout.item_groupmap, null);
		GroupMapViewHolder holder = new GroupMapViewHolder();
		holder.groupIcon = (ImageView) view.findViewById(R.id.group_icon);
		holder.groupName = (TextView) view.findViewById(R.id.group_name);
		holder.groupNextButton = (TintButton) view.findViewById(R.id.group_next);
		if (position < holders.size()) holders.set(position, holder);
		else holders.add(holder);
		// A failure while binding the name or icon is only printed, so the row still gets its tag
		// and click listener below.
		try {
			holder.groupName.setText(getItem(position).name);
			// The comparison ignores case and uses the string for the current locale, so the "all
			// categories" entry is recognised by its display name rather than by its id.
			if(getItem(position).name.equalsIgnoreCase(act.getString(R.string.all_categories).toString())){
				holder.groupIcon.setImageResource(R.drawable.icon_groupmap);
			}else{
				Bitmap bmp = Shared.imageManager.getBitmap(getItem(position).image);
				if(bmp!=null){
					holder.groupIcon.setImageBitmap(bmp);
				}else{
					// Runs only when the shared image manager has no bitmap for this image key;
					// the last argument is a label built from the category name.
					ImageUtil.getCache(act).handleImageView(holder.groupIcon, getItem(position).image, "Category "+getItem(position).name);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The tag holds the category id as text and is what the click handler sends as the search
		// filter.
		view.setTag(""+getItem(position).id);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every row recorded so far is reset first, so only the clicked row ends up
				// highlighted. Rows never passed through getView are not in rowViews and are left
				// untouched.
				for (Iterator<View> iterator = rowViews.iterator(); iterator.hasNext();) {
					View rowView = iterator.next();
					rowView.setBackgroundResource(R.drawable.bg_listcat_info);
				}
				view.setBackgroundColor(act.getResources().getColor(R.color.IFD_BLUE_LIGHT_CAT));
				if(UnitUtil.isTablet(act)){
					// In activity mode the static selection is set before the search starts: the
					// row id becomes selectSubActivityID and sync_category_id becomes
					// selectCategoryID.
					if(isActivityMode){
						MainTabletActivity.selectSubActivityID = getItem(position).id;
						MainTabletActivity.selectCategoryID = getItem(position).sync_category_id;
						MainTabletActivity.instance.doSearchPOIByfilter(""+view.getTag());
					}else{						
						MainTabletActivity.instance.doSearchPOIByfilter(""+view.getTag());
					}
				}else{
					if(isActivityMode){
						MainActivity.selectSubActivityID = getItem(position).id;
						MainActivity.selectCategoryID = getItem(position).sync_category_id;
						MainActivity.instance.doSearchPOIByfilter(""+view.getTag());
					}else{
						MainActivity.instance.doSearchPOIByfilter(""+view.getTag());
					}					
				}
				
			}
		});
		// The row is recorded only after its listener is attached, so the click loop can reach
		// every row returned so far.
		if (position < rowViews.size()) rowViews.set(position, view);
		else rowViews.add(view);
		return view;
	}
	
}
