/*
 * Empties the fragment's filter map, sets the sort back to popular, unselects every filter
 * parameter in every group and redraws the views; footer visibility is refreshed last in every
 * case.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.CategoryData;
import com.library.zomato.ordering.data.FilterParam;

/**
 * "Reset" of the filter page: clears every filter back to the default sort.
 */
class HeaderResetClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;

    HeaderResetClickListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.filterMap.clear();
        // After a reset the map is never empty: sort=popular is its single entry.
        fragment.filterMap.put("sort", "popular");
        // When no filter groups are loaded, only the map and the footer change; the views are not
        // rebuilt.
        if (fragment.filterGroups != null) {
            for (CategoryData group : fragment.filterGroups.values()) {
                for (FilterParam param : group.getFilterParams()) {
                    param.setSelected(false);
                }
            }
            // Selections are cleared before applyFilterMap and populateFilterViews run, so both
            // see the reset state.
            fragment.applyFilterMap();
            fragment.populateFilterViews();
        }
        fragment.updateFooterVisibility();
    }
}
