/*
 * Builds the advanced-search result list in code. onCreateView refreshes the shared composer data,
 * wraps Shared.inspicaDocLists in a sectioned adapter with a pinned header, and publishes that
 * adapter through Shared.sectionAdapter and getAdapter.
 */
package com.torrovan.groupmap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obledor.widget.AmazingListView;
import com.torrovan.groupmap.adapter.SectionComposerAdvanceSearchAdapter;
import com.torrovan.groupmap.share.DataListResultAdvanceSearch;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

public class AdvanceSearchFragment extends Fragment {

    /**
     * Static, so it holds the adapter from whichever instance last ran onCreateView, and it is
     * null before any instance has.
     */
    private static SectionComposerAdvanceSearchAdapter adapter;

    public AdvanceSearchFragment() {
        // Empty constructor required by the framework.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Shared.searchResultAdvanceComposer = DataListResultAdvanceSearch.getAllData();

        AmazingListView listView = new AmazingListView(getActivity(),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        adapter = new SectionComposerAdvanceSearchAdapter(getActivity(),
                listView, Shared.inspicaDocLists);

        // Inflated against listView with attachToRoot false, so its layout params come from the
        // list but it is not added as a child.
        View pinnedHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_composer_header, listView, false);

        listView.setPinnedHeaderView(pinnedHeaderView);
        listView.setAdapter(adapter);

        // Lets other code reach this adapter without a reference to the fragment.
        Shared.sectionAdapter = adapter;

        return listView;

    }

    public SectionComposerAdvanceSearchAdapter getAdapter() {
        return adapter;
    }
}
