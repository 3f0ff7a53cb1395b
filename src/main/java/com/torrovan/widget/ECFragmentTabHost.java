/*
 * Swaps fragments in a container view as the selected tab changes. setup stores the
 * FragmentManager and container id and makes the host its own tab listener, and addTab records
 * each tab's fragment class and arguments. doTabChanged builds one transaction that detaches the
 * previous tab's fragment and attaches or creates the new one. The attached flag gates this: tab
 * changes before onAttachedToWindow do nothing, and on attach the host picks up fragments the
 * manager already holds by tag and detaches all but the current tab's. setup must run before
 * addTab, because addTab uses the stored context.
 */
package com.torrovan.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * TabHost whose tabs are fragments shown in a container view: the selected tab's fragment is
 * attached there and the previous one detached. The layout holds the TabWidget (android:id/tabs)
 * and an empty FrameLayout (android:id/tabcontent).
 */
public class ECFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	/**
	 * The tab whose fragment is in the container now; doTabChanged compares the chosen tab against
	 * it so that reselecting a tab costs no transaction.
	 */
	private TabInfo lastTab;
	/**
	 * True from onAttachedToWindow until onDetachedFromWindow; while false, onTabChanged ignores
	 * changes and addTab leaves existing fragments alone.
	 */
	private boolean attached;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The tab content proper stays empty: the fragments live in the container.
	 */
	private static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyTabFactory(Context context) {
			this.context = context;
		}

		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public ECFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
		super.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(context));
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		if (attached) {
			// A fragment kept by the manager (e.g. after a restart) stays hidden until its tab is
			// chosen.
			info.fragment = fragmentManager.findFragmentByTag(info.tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
		}
		tabs.add(info);
		// Runs after tabs.add, so an onTabChanged raised by super.addTab finds this tab's info.
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();
		FragmentTransaction ft = null;
		for (TabInfo tab : tabs) {
			tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTab)) {
					lastTab = tab;
				} else {
					if (ft == null) {
						ft = fragmentManager.beginTransaction();
					}
					ft.detach(tab.fragment);
				}
			}
		}
		// Set before doTabChanged, and the transaction passed in already holds the detaches above,
		// so one commit covers both.
		attached = true;
		ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commit();
			// Runs the commit at once, so the current tab's fragment is in the container when
			// attach returns.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	public void onTabChanged(String tabId) {
		if (attached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commit();
			}
		}
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : tabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// When the current tab was already recorded as lastTab during attach, nothing changes and
		// ft comes back as passed, possibly null.
		if (lastTab != newTab) {
			if (ft == null) {
				ft = fragmentManager.beginTransaction();
			}
			if (lastTab != null && lastTab.fragment != null) {
				ft.detach(lastTab.fragment);
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					// The first selection creates the fragment and adds it under the tab's tag, so
					// later findFragmentByTag calls return it.
					newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
					ft.add(containerId, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}
			lastTab = newTab;
		}
		return ft;
	}
}
