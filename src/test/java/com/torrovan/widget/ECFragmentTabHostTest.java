package com.torrovan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's map/list tabs: the selected tab's fragment fills the container. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ECFragmentTabHostTest {

	public static class MapTab extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView v = new TextView(getActivity());
			v.setText("map");
			return v;
		}
	}

	public static class ListTab extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView v = new TextView(getActivity());
			v.setText("list");
			return v;
		}
	}

	@Test
	public void selectedTabsFragmentFillsTheContainer() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ECFragmentTabHost host = new ECFragmentTabHost(activity, null);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		TabWidget tabs = new TabWidget(activity);
		tabs.setId(android.R.id.tabs);
		FrameLayout tabContent = new FrameLayout(activity);
		tabContent.setId(android.R.id.tabcontent);
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		column.addView(tabs);
		column.addView(tabContent);
		column.addView(container);
		host.addView(column);

		FragmentManager fm = activity.getSupportFragmentManager();
		host.setup(activity, fm, container.getId());
		host.addTab(host.newTabSpec("map").setIndicator("Map"), MapTab.class, null);
		host.addTab(host.newTabSpec("list").setIndicator("List"), ListTab.class, null);
		activity.setContentView(host);
		assertEquals("map", shown(container));

		host.setCurrentTab(1);
		fm.executePendingTransactions();
		assertEquals("list", shown(container));
		assertTrue(fm.findFragmentByTag("map").isDetached());

		Fragment map = fm.findFragmentByTag("map");
		host.setCurrentTab(0);
		fm.executePendingTransactions();
		assertEquals("map", shown(container));
		assertSame(map, fm.findFragmentByTag("map"));
	}

	private static String shown(ViewGroup container) {
		assertEquals(1, container.getChildCount());
		View v = container.getChildAt(0);
		// support-v4 wraps a fragment's view in a frame.
		while (v instanceof ViewGroup) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return ((TextView) v).getText().toString();
	}
}
