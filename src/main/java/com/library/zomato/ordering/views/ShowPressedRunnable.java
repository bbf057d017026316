/*
 * Prepares the sticky header for a press and then marks both the list and its header view as
 * pressed; HidePressedRunnable later clears these same flags.
 */
package com.library.zomato.ordering.views;

class ShowPressedRunnable implements Runnable {

	final StickyHeaderExpandableListView listView;
	
	/**
	 * Constructor
	 * @param paramListView
	 */
	ShowPressedRunnable(final StickyHeaderExpandableListView paramListView) {
		super();
		listView = paramListView;
	}
	
	@Override
	public void run() {
		listView.prepareHeaderPressed();
		listView.setPressed(true);
        if (listView.headerView != null) {
        	listView.headerView.setPressed(true);
        }

	}

}
