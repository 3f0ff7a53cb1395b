package com.torrovan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, takes the full height of all its rows, so it can sit inside a
 * ScrollView without scrolling itself.
 */
public class CustomGridView extends GridView {
	private boolean expanded = false;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * requestLayout makes the new height take effect on the next layout pass.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When not expanded, the parent's spec is used unchanged and the grid scrolls itself.
		if (expanded) {
			// The largest height a MeasureSpec can carry: every row is measured and kept.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
