/*
 * Handles a click on the sticky header of a StickyHeaderExpandableListView, reading the header
 * view and group position from fields of that list.
 */
package com.library.zomato.ordering.views;

class GroupClickRunnable implements Runnable {

	final StickyHeaderExpandableListView listView;
	
	/**
	 * Constructor
	 * @param paramListView
	 */
	GroupClickRunnable(final StickyHeaderExpandableListView paramListView) {
		super();
		listView = paramListView;
	}
	
	@Override
	public void run() {
		boolean handled = false;
		if(listView.onGroupClickListener != null) {
			handled = listView.onGroupClickListener.onGroupClick(listView , listView.headerView, 
					listView.headerGroupPosition, listView.trackingAdapter.getGroupId(listView.headerGroupPosition));
		}
        // When no listener is set, or the listener returns false, the header's group is toggled
        // based on the state recorded by the tracking adapter and is then selected.
        if (!handled) {
            // Toggle the collapsed state
            if (listView.trackingAdapter.isGroupExpanded(listView.headerGroupPosition)) {
            	listView.collapseGroup(listView.headerGroupPosition);
            } else {
                listView.expandGroup(listView.headerGroupPosition);
            }

            listView.setSelectedGroup(listView.headerGroupPosition);
        }

	}

}
