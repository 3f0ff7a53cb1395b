package com.torrovan.groupmap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part of a device: Robolectric's TabHost shadow adds each tab's indicator view to the TabHost
 * itself, where it covers the whole tab content; a device's TabHost puts it in its TabWidget (a row of tabs
 * above the content). This keeps the shadow's bookkeeping (shadowOf(tabHost) still works) and moves the
 * indicator into the TabWidget as the device does, and marks the current tab's indicator selected. Registered in com/torrovan/groupmap/robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowTabHostWidget extends ShadowTabHost {
	@RealObject
	private TabHost host;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		// Read before super.addTab, which puts the indicator in the host.
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		// Saved first, because adding the indicator to the host can give it the host's layout
		// params.
		ViewGroup.LayoutParams params = indicator == null ? null : indicator.getLayoutParams();
		super.addTab(spec);
		// Moved only if super put it in the host and a TabWidget exists to take it.
		if (indicator != null && indicator.getParent() == host && host.getTabWidget() != null) {
			host.removeView(indicator);
			// what the TabWidget gives an indicator that has no layout params of its own
			indicator.setLayoutParams(params != null ? params : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			host.getTabWidget().addView(indicator);
			// The indicator is selected once it exists, so the first tab shows as selected.
			select();
		}
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		super.setCurrentTab(index);
		select();
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		super.setCurrentTabByTag(tag);
		select();
	}

	private void select() {
		TabWidget tabs = host.getTabWidget();
		// Skipped while the TabWidget holds fewer indicators than the current index needs.
		if (tabs != null && getCurrentTab() < tabs.getTabCount()) {
			tabs.setCurrentTab(getCurrentTab());
		}
	}
}
