/*
 * Shows the current POI search results in a sectioned list with a pinned header, plus a tinted
 * logo when there are none. onCreateView builds the view and an adapter over Shared.poiPoints,
 * creating an empty list first if that is null. The view, list and adapter sit in static fields,
 * so refreshListView and setIsInspica act on the last view built.
 */
package com.torrovan.groupmap.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obledor.widget.AmazingListView;
import com.torrovan.groupmap.adapter.SectionComposerPoiInfoAdapter;
import com.torrovan.groupmap.share.DataListResult;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

import java.util.ArrayList;

public class ListResultFragment extends Fragment {
    /**
     * These are static and never cleared here; the static methods below reach the last view built
     * and do nothing while the fields are null.
     */
    private static AmazingListView listResult;
    private static SectionComposerPoiInfoAdapter adapter;
    private static View view;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup viewGroup, Bundle arg2) {
        view = LayoutInflater.from(
                getActivity()).inflate(R.layout.item_amazing_listview, null);

        // Recomputed before the adapter is built, as refreshListView also does before it notifies
        // the adapter.
        Shared.searchResultComposer = DataListResult.getAllData();
        if (Shared.poiPoints != null) {
            adapter = new SectionComposerPoiInfoAdapter(getActivity(), Shared.poiPoints);
            listResult = (AmazingListView) view.findViewById(android.R.id.list);
            listResult.setAdapter(adapter);
            listResult.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_composer_header, listResult, false)
            );
        } else {
            // From here both branches build the same adapter, and the empty check below sees size
            // 0 and shows the logo.
            Shared.poiPoints = new ArrayList<>();
            adapter = new SectionComposerPoiInfoAdapter(getActivity(), Shared.poiPoints);
            listResult = (AmazingListView) view.findViewById(android.R.id.list);
            listResult.setAdapter(adapter);
            listResult.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_composer_header, listResult, false)
            );
        }

        if (Shared.poiPoints != null && Shared.poiPoints.size() == 0) {
            view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.logo)).setColorFilter(Color.parseColor("#EEFFFFFF"), PorterDuff.Mode.SRC_ATOP);
        } else {
            // INVISIBLE rather than GONE, so the logo keeps its space in the layout.
            view.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        }

        return view;
    }


    /**
     * Static so other code can refresh the results without a reference to the fragment; the
     * adapter is fetched from the list itself and told that its data changed.
     */
    public static void refreshListView() {
        if (listResult != null) {
            Shared.searchResultComposer = DataListResult.getAllData();
            listResult.getAdapter().notifyDataSetChanged();
            // Any exception from the logo update is swallowed after the adapter has already been
            // notified.
            try {
                if (Shared.poiPoints != null && Shared.poiPoints.size() == 0) {
                    view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.logo)).setColorFilter(Color.parseColor("#EEFFFFFF"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    view.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
            }
        }

    }

    public static void setIsInspica() {
        if (listResult != null && adapter != null) {
            adapter.setInspica(true);
        }
    }
}
