/*
 * Shows the categories of the current group as a list, with an extra select-all row when there are
 * several. onCreate resets the group selection on the tablet or phone activity statics and starts
 * a category request. onCreateView then inflates the layout, and initialListData builds rows from
 * that activity's groupCategorySelect and stores the joined ids of all categories as the active
 * search filter. Each step checks the device kind again and touches the matching activity class.
 */
package com.torrovan.groupmap.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.adapter.GroupMapsCategoryAdapter;
import com.torrovan.groupmap.service.listener.GetGroupCategoriesListener;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.ListViewUtil;

import java.util.ArrayList;

public class FilterSubGroupFragment extends Fragment {
    private ListView filterGroupList;
    private View view;
    private Activity activity;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (UnitUtil.isTablet(getActivity())) {
            MainTabletActivity.groupNameSelect = "SIPA";
            MainTabletActivity.groupMapSelect = null;
            // Both branches issue the same request; the only difference is which activity's
            // statics are reset.
            new GetGroupCategoriesListener(this, "97").doRequest();
        } else {
            MainActivity.groupNameSelect = "SIPA";
            MainActivity.groupMapSelect = null;
            new GetGroupCategoriesListener(this, "97").doRequest();
        }

    }

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null root, so the layout params of the layout's root element are not
        // applied.
        view = LayoutInflater.from(
                getActivity()).inflate(R.layout.content_filter_group, null);
        activity = getActivity();
        filterGroupList = (ListView) view.findViewById(R.id.filter_group);
        initialListData();
        return view;
    }

    public void initialListData() {

        ArrayList<GroupMapCategory> groupCats = new ArrayList();
        if (UnitUtil.isTablet(activity)) {
            // When there is no selection yet, the method returns before setting any adapter, which
            // leaves the list empty.
            if (MainTabletActivity.groupCategorySelect == null) return;
            groupCats.addAll(MainTabletActivity.groupCategorySelect);
        } else {

            if (MainActivity.groupCategorySelect == null) return;
            groupCats.addAll(MainActivity.groupCategorySelect);
        }
        // Categories 3 and 7 give "3,7,", which the trim below turns into "3,7"; an empty list
        // leaves "".
        String allCatIds = "";
        for (GroupMapCategory cat : groupCats) {
            allCatIds += cat.id + ",";
        }
        if (allCatIds.endsWith(",")) {
            allCatIds = allCatIds.substring(0, allCatIds.length() - 1);
        }

        GroupMapCategory seleceAllCat = new GroupMapCategory();
        seleceAllCat.id = allCatIds;
        seleceAllCat.name = getString(R.string.all_categories);
        seleceAllCat.image = "";

        if (UnitUtil.isTablet(activity)) {
            MainTabletActivity.instance.searchGroupCatIDActive = allCatIds;
        }else{
            MainActivity.instance.searchGroupCatIDActive = allCatIds;
        }

        // The select-all row is added only for two or more categories; a single category gets no
        // extra row, though its id still becomes the active filter.
        if (groupCats != null && groupCats.size()>1)
            groupCats.add(seleceAllCat);

        filterGroupList.setAdapter(new GroupMapsCategoryAdapter(activity, groupCats, false));
        filterGroupList.setItemsCanFocus(true);
        ListViewUtil.setListViewHeightBasedOnChildren(filterGroupList);

    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
    }

    // support-v4 r7's Fragment has no onViewStateRestored to override or call.
    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
