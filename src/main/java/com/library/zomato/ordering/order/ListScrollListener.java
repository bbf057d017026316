/*
 * Scroll listener for the restaurant list. Any scroll movement hides the keyboard, and nearing the
 * end of the list asks the fragment for the next page while the footer is showing.
 */
package com.library.zomato.ordering.order;

import android.widget.AbsListView;

/**
 * Loads the next page of the restaurant list when its last rows come into view.
 */
class ListScrollListener implements AbsListView.OnScrollListener {

    final SearchRestaurantFragment fragment;

    ListScrollListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both touch scrolling and fling count, so the keyboard goes away as soon as the list
        // moves.
        if (scrollState != SCROLL_STATE_IDLE) {
            fragment.hideKeyboard();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires within the last two rows: with 20 rows, first visible 10 and 8 visible, 18 >= 18
        // loads more. A visible footer gates it, and an empty list never fires.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2
                && fragment.footerView != null && fragment.footerView.getVisibility() == android.view.View.VISIBLE) {
            fragment.loadMore();
        }
    }
}
