package com.obledor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

/**
 * Adapter of a sectioned list for AmazingListView. Subclasses map positions to sections and
 * back, draw rows and headers; this class decides where a section header shows, the state of the
 * pinned header, and asks for the next page when the last row is shown.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener, Filterable {

	/** No pinned header, e.g. for an empty list. */
	public static final int PINNED_HEADER_GONE = 0;
	/** The pinned header stands at the top of the list. */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** The top row is the last of its section: the next section's header pushes the pinned one up. */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Page 1 counts as loaded already, so the first request is for page 2.
	 */
	private int page = 1;
	/** The item count when the next page was last asked for; -1 before any request. */
	private int countAtPageRequest = -1;

	/**
	 * Called when the last row is shown, once for each item count, with the number of the page to
	 * load.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows or hides the section header inside the row view; it shows on each section's first row.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the section of the position; alpha is 255 unless it is being
	 * pushed up.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		// The next section's first position minus one is this section's last row.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		// The header shows only when this position is its section's first.
		bindSectionHeader(res, position, section >= 0 && getPositionForSection(section) == position);
		// Guarded by the item count: redrawing the last row asks only once per count. A page that
		// adds no items stops further requests.
		if (position == getCount() - 1 && countAtPageRequest != getCount()) {
			countAtPageRequest = getCount();
			// Pre-increment: with page at 1, the first call receives 2.
			onNextPageRequested(++page);
		}
		return res;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A list view of any other class gets no pinned header.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
