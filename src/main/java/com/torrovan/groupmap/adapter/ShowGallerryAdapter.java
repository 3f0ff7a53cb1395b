/*
 * Wraps a list of Gallery records as an adapter whose item views are all built up front. The
 * constructor runs initImage, which makes one square LinearLayout per record with that record's
 * bitmap as its background, and getView returns the stored layout for a position.
 */
package com.torrovan.groupmap.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.share.Shared;

import java.util.ArrayList;

public class ShowGallerryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Gallery> galleryList;
	private LayoutInflater inflater;
	private LinearLayout[] mLayoutImages;

	public ShowGallerryAdapter(Context c, ArrayList<Gallery> galleryList) {
		mContext = c;
		this.galleryList = galleryList;
		// The array is sized once from the list, while getCount reads the live list, so the list
		// must not grow after construction.
		mLayoutImages = new LinearLayout[galleryList.size()];
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initImage();
	}

	// ---returns the number of images---
	public int getCount() {
		return galleryList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return mLayoutImages[position];
	}

	/**
	 * Offset 0 gives 1.0, and an offset of 2 or -2 gives 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	public void initImage() {
		LinearLayout tmpLayout;
		try {

			for (int i = 0; i < galleryList.size(); i++) {
				tmpLayout = new LinearLayout(mContext);

				tmpLayout.setBackgroundDrawable(new BitmapDrawable(
						Shared.imageManager
								.getBitmap(galleryList.get(i).image)));
				// Tablets use element 1 of the window size and phones use element 0, for both
				// width and height, so each tile is square.
				if (UnitUtil.isTablet(mContext)) {
					tmpLayout.setLayoutParams(new android.widget.Gallery.LayoutParams(
							UnitUtil.getWindowSize(mContext)[1], UnitUtil
									.getWindowSize(mContext)[1]));
				} else {
					tmpLayout.setLayoutParams(new android.widget.Gallery.LayoutParams(
							UnitUtil.getWindowSize(mContext)[0], UnitUtil
									.getWindowSize(mContext)[0]));
				}
				mLayoutImages[i] = tmpLayout;

			}

		} catch (Exception e) {
			// Any failure ends the loop: layouts already built stay in the array and later slots
			// stay null.
			System.out.println("[Error] Image Adapter" + e);
		}
	}

}
