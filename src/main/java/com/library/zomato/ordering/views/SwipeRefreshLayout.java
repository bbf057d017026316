/*
 * Replaces the child scroll test for a list child. The list counts as able to scroll up when its
 * first visible row is not position 0, or when that row's top is above the list's top padding. For
 * example, position 0 with top -5 and padding 0 can still scroll. An empty list counts as at its
 * top. Any other child uses the support library's own test.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Pull to refresh around the restaurant list: it only starts when the list is at its top.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (getChildCount() > 0 && getChildAt(0) instanceof AbsListView) {
            AbsListView list = (AbsListView) getChildAt(0);
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return super.canChildScrollUp();
    }
}
