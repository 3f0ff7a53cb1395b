package com.torrovan.groupmap.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per added fragment class, in the order added. getItem makes a new fragment of the
 * page's class; the pager itself reuses the one it already holds.
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private final Context context;
	private final ArrayList<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
	/**
	 * The entry at each index belongs to the class at the same index; addTab keeps both lists the
	 * same length.
	 */
	private final ArrayList<Bundle> args = new ArrayList<Bundle>();

	public PagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
	}

	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		classes.add(clss);
		this.args.add(args);
		// Lets the pager pick up the new page count.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Called only for a page the pager holds no fragment for; the Bundle, possibly null,
		// becomes the fragment's arguments.
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
