package com.torrovan.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obledor.android.util.UnitUtil;

/**
 * Sizes a ListView that sits inside a scrolling parent to the full height of its rows.
 */
public class ListViewUtil {

	/**
	 * Same sum as ErrorListAdapter's: each row's natural height plus 1dp, plus the dividers between
	 * rows. The rows come from the adapter, so this works right after setAdapter, before layout.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Zero specs are UNSPECIFIED, so each row reports its natural height whatever the
			// list's width.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight() + UnitUtil.dipToPixel(listView.getContext(), 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40px, 1dp = 2px and 2px dividers give 3 × 42 +
		// 2 × 2 = 130px.
		params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
