/*
 * Backs a ListView of error entries with two row layouts. Stack-trace rows carry a button that
 * shows or hides their detail text, while other rows always show it. getView inflates a layout by
 * the item's type, keeps its views in a holder set as the tag, and rebinds the title and detail on
 * each call. A click flips that row's detail, then setListViewHeightBasedOnChildren measures every
 * row and sets the list's height to their sum. Each inflation, including those made while
 * measuring, appends to details and visibleState.
 */
package com.torrovan.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.widget.TintButton;

import java.util.ArrayList;

public class ErrorListAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, so getCount follows any later change to the caller's
     * list.
     */
    private ArrayList<ErrorHandler.ErrorListInfo> errorListInfos;
    /**
     * Gets one entry per inflated view: GONE for a row with a button, VISIBLE for one without.
     */
    private ArrayList<Integer> visibleState;
    private Context context;
    private ListView listView;
    private LayoutInflater mInflater;
    /**
     * Detail views in inflation order; recycled views make it shorter than the list, so the click
     * handler takes its row's detail from the holder instead.
     */
    private ArrayList<TextView> details;

    public ErrorListAdapter(Context context, ListView listView,
            ArrayList<ErrorHandler.ErrorListInfo> errorListInfos) {
        this.listView = listView;
        this.details = new ArrayList<TextView>();
        this.visibleState = new ArrayList<Integer>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.errorListInfos = errorListInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return errorListInfos.size();
    }

    @Override
    public ErrorHandler.ErrorListInfo getItem(int i) {
        System.out.println("[getItem] " + i);
        return errorListInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when the list changes.
        return i;
    }

    /**
     * Stack-trace rows and the other rows use two layouts, so each is recycled only into its own.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for stack-trace items and 0 otherwise, both below getViewTypeCount.
        return errorListInfos.get(position).getErrorType() == ErrorHandler.ErrorList.STACK_TRACE ? 1 : 0;
    }

    @Override
    public View getView(final int position, View view,
            ViewGroup viewGroup) {
        final ErrorHandler.ErrorListHolder holder;
        if (view == null) {
            holder = new ErrorHandler.ErrorListHolder();

            // The layout is chosen from the item's type; getItemViewType makes the list recycle a
            // view only for a position of the same type.
            ErrorHandler.ErrorList type = errorListInfos.get(position).getErrorType();
            if (type == ErrorHandler.ErrorList.STACK_TRACE) {
                view = mInflater.inflate(R.layout.error_more_detail, null);
                holder.textViewHeader = (TextView) view.findViewById(R.id.errorHeader);
                holder.textViewDetail = (TextView) view.findViewById(R.id.errorDetail);
                holder.button = (TintButton) view.findViewById(R.id.errorMore);
            } else {
                view = mInflater.inflate(R.layout.error_short_detail, null);
                holder.textViewHeader = (TextView) view.findViewById(R.id.errorHeader);
                holder.textViewDetail = (TextView) view.findViewById(R.id.errorDetail);
            }

            details.add(holder.textViewDetail);
            visibleState.add(holder.button == null ? View.VISIBLE : View.GONE);

            // Set only at inflation, so a recycled view keeps the position it was first built for.
            view.setId(position);
            view.setTag(holder);
        } else {
            holder = (ErrorHandler.ErrorListHolder) view.getTag();
        }
        holder.textViewHeader.setText(errorListInfos.get(position).getTitle());
        holder.textViewDetail.setText(errorListInfos.get(position).getDetail());
        // Every bind collapses stack-trace rows, so an expanded row closes again when it is
        // rebound, for example after scrolling away and back.
        holder.textViewDetail.setVisibility(holder.button != null ? View.GONE : View.VISIBLE);

        if (holder.button != null) {
            // A fresh listener on each bind captures the current position and holder, so a
            // recycled button acts on the row it now shows.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.textViewDetail.setVisibility(
                            holder.textViewDetail.getVisibility() == View.GONE ? View.VISIBLE
                                    : View.GONE);
                    listView.invalidate();

                    setListViewHeightBasedOnChildren(position);
                }
            });

        }

        return view;
    }
    /**
     * Sums each row's measured height plus 1 dp, then adds one divider between each pair of rows.
     * With 3 rows of 40, 60 and 40 px, 1 dp = 2 px and a 1 px divider, the height is 140 + 6 + 2 =
     * 148.
     */
    private void setListViewHeightBasedOnChildren(int position) {
        int totalHeight = 0;
        // Walks every adapter position; a row not attached to the list is measured from a fresh
        // view, which shows it as a rebind does (collapsed).
        for (int i = 0; i < getCount(); i++) {
            // Maps the adapter position to a child index; rows above or below the visible range
            // give null here.
            View listItem = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (listItem == null) listItem = getView(i, null, listView);

            // Zero specs are UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight()
                    + UnitUtil.dipToPixel(context, 1);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

}
