/*
 * A scroll listener for the list that first forwards every event to the user's own scroll
 * listener, if one is set, and then keeps the sticky header in step with the scroll position.
 */
package com.library.zomato.ordering.views;

import android.widget.AbsListView;

class StickyScrollListener implements AbsListView.OnScrollListener {

	final StickyHeaderExpandableListView listView;
	
	/**
	 * Constructor
	 * @param paramListView
	 */
	StickyScrollListener(final StickyHeaderExpandableListView paramListView) {
		super();
		listView = paramListView;
	}
	
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		if (listView.onScrollListener != null) {
			listView.onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (listView.onScrollListener != null) {
			listView.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
			
		/*
		 * Sticky header logic
		 */
		if(listView.stickyHeaderEnabled && listView.trackingAdapter != null) {
			// The header is updated only when the adapter has groups and at least one row is
			// visible, so an empty list never asks for a header at firstVisibleItem.
			if(listView.trackingAdapter.getGroupCount() > 0 && visibleItemCount > 0) {
				listView.updateStickyHeader(firstVisibleItem);	
			}
		}
		
	}

}
