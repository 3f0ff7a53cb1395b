package com.torrovan.sam.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovan.sam.R;
import com.torrovan.sam.widget.TintButton;

import java.util.ArrayList;

/**
 * List adapter for error entries. Stack-trace entries get a button that shows or hides their
 * detail text, and the other entries always show their detail.
 */
public class ErrorListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private ListView listView;

	private ArrayList<ErrorHandler.ErrorListInfo> errorListInfos;
	/**
	 * Detail views in the order their rows were first inflated, so the index matches a position
	 * only while no row view has been recycled.
	 */
	private ArrayList<TextView> details;
	private ArrayList<Integer> visibleState;

	public ErrorListAdapter(Context context, ListView listView,
			ArrayList<ErrorHandler.ErrorListInfo> errorListInfos) {
		this.listView = listView;

		details = new ArrayList<TextView>();
		visibleState = new ArrayList<Integer>();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.errorListInfos = errorListInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return errorListInfos.size();
	}

	@Override
	public ErrorHandler.ErrorListInfo getItem(int position) {
		System.out.println("[getItem] " + position);
		return errorListInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stack-trace rows and short rows have their own layouts, so the list recycles a row view
	 * only for an item of its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return errorListInfos.get(position).getErrorType() == ErrorHandler.ErrorList.STACK_TRACE ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ErrorHandler.ErrorListHolder holder;

		// Layouts are only chosen when a row is first inflated. A recycled view keeps the layout
		// of the type it was built for, which getItemViewType makes this position's type.
		if (convertView == null) {
			holder = new ErrorHandler.ErrorListHolder();

			ErrorHandler.ErrorList viewType = errorListInfos.get(position).getErrorType();

			if (viewType == ErrorHandler.ErrorList.STACK_TRACE) {
				convertView = mInflater.inflate(
						R.layout.error_more_detail, null);

				holder.textViewHeader = (TextView) convertView
						.findViewById(R.id.errorHeader);
				holder.textViewDetail = (TextView) convertView
						.findViewById(R.id.errorDetail);

				holder.button = (TintButton) convertView
						.findViewById(R.id.errorMore);
			} else {
				convertView = mInflater.inflate(
						R.layout.error_short_detail, null);

				holder.textViewHeader = (TextView) convertView
						.findViewById(R.id.errorHeader);
				holder.textViewDetail = (TextView) convertView
						.findViewById(R.id.errorDetail);
			}

			// Added only for freshly inflated rows, so the list's size is the number of
			// inflations.
			details.add(holder.textViewDetail);

			// Starts as GONE for rows with a button (collapsed) and VISIBLE for short rows. The
			// same rule is reapplied below on every bind.
			visibleState.add(holder.button == null ? View.VISIBLE
					: View.GONE);

			convertView.setId(position);
			convertView.setTag(holder);
		} else {
			holder = (ErrorHandler.ErrorListHolder) convertView.getTag();
		}

		holder.textViewHeader.setText(errorListInfos.get(position).getTitle());
		holder.textViewDetail
				.setText(errorListInfos.get(position).getDetail());

		// Every bind collapses an expandable row again, so an expanded row is hidden after it
		// scrolls away and comes back.
		holder.textViewDetail.setVisibility(holder.button != null ? View.GONE
				: View.VISIBLE);

		if (holder.button != null) {
			final TextView detail = holder.textViewDetail;
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the detail of the row this button sits in, which a recycled row
					// view keeps through its holder.
					detail.setVisibility(
							detail.getVisibility() == View.GONE ? View.VISIBLE
									: View.GONE);

					listView.invalidate();

					// Resizes the list after the toggle so the expanded or collapsed row fits
					// without scrolling.
					setListViewHeightBasedOnChildren(position);
				}
			});
		}

		return convertView;
	}

	/**
	 * Sets the height of the ListView so that all of its children fit.
	 **/
	private void setListViewHeightBasedOnChildren(int position) {
		int totalHeight = 0;
		// Loops over every adapter item. An attached row is measured as shown; a row that is not
		// attached (getChildAt gives null) is measured from a fresh view of its item.
		for (int i = 0; i < getCount(); i++) {
			View listItem = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (listItem == null)
				listItem = getView(i, null, listView);
			listItem.measure(0, 0);
			
			// Each row adds its measured height plus 1dp. Three 40px rows on a 1.0 density screen
			// give 123px before dividers.
			totalHeight += listItem.getMeasuredHeight()
					+ UnitUtils.dipToPixel(context, 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For n rows there are n - 1 dividers between them.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (getCount() - 1));

		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
