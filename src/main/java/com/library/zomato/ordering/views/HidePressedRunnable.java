/*
 * Clears the pressed state on both the list and its sticky header view, then redraws the list so
 * that the header paints unpressed.
 */
package com.library.zomato.ordering.views;

class HidePressedRunnable implements Runnable {

	final StickyHeaderExpandableListView listView;
	
	/**
	 * Constructor
	 * @param paramListView
	 */
	HidePressedRunnable(final StickyHeaderExpandableListView paramListView) {
		super();
		listView = paramListView;
	}
	
	@Override
	public void run() {
		listView.setPressed(false);
        if (listView.headerView != null) {
        	listView.headerView.setPressed(false);
        }
        listView.invalidate();
	}

}
