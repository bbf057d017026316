/*
 * Returning true from onGroupClick tells ExpandableListView that the click is handled, so its
 * default expand or collapse never runs and the area list sections stay as they are.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Keeps the sections of the area list open: a tap on a section header does nothing.
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final AddUserAddressFragment fragment;

    GroupClickListener(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
