/*
 * Consumes every group header click by returning true, which stops ExpandableListView's own expand
 * and collapse, so the restaurant groups keep whatever state they already have.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Keeps the restaurant groups expanded: a tap on a group header does nothing.
 */
class GroupToggleListener implements ExpandableListView.OnGroupClickListener {

    final SearchRestaurantFragment fragment;

    GroupToggleListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
