/*
 * Keeps a detached header view that it measures, lays out and draws itself, so the header floats
 * over the top rows without being a child row. For the top position, the adapter's
 * getPinnedHeaderState picks one of three cases: hidden, fixed at the top, or shifted up and
 * faded. configureHeaderView applies that case after each layout, and on each scroll through the
 * adapter acting as scroll listener.
 */
package com.obledor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of an AmazingAdapter with a pinned header: the header of the top row's section is
 * drawn over the top of the list and is pushed up by the next section's first row.
 */
public class AmazingListView extends ListView {
	private AmazingAdapter adapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, LinearLayout.LayoutParams params) {
		super(context);
		setLayoutParams(params);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// A fading edge would show through the header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter that is not an AmazingAdapter throws ClassCastException here. The adapter
		// also becomes the scroll listener, which is what moves the header while scrolling.
		this.adapter = (AmazingAdapter) adapter;
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	public AmazingAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs because the header is not a child, and the size
			// is kept for the layout calls below.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// Applied again after every layout, since the rows' positions, and so the push-up
			// offset, may have changed.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the pinned header for the given top position.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null) {
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no child yet, bottom equals the header height, so the header stays fully in
			// place.
			int bottom = firstView != null ? firstView.getBottom() : headerHeight;
			int y = 0;
			int alpha = 255;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				// Example: header 40 high and first row bottom at 25 give y = -15 and alpha = 255
				// * 25 / 40 = 159, so the header slides 15 px up and fades.
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			adapter.configurePinnedHeader(headerView, position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the children so that it covers the top rows.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
