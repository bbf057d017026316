/*
 * A gesture listener that turns a long press on the sticky header into a context menu for that
 * header's group.
 */
package com.library.zomato.ordering.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {

	final StickyHeaderExpandableListView listView;
	
	/**
	 * Constructor
	 * @param paramListView
	 */
	LongPressListener(final StickyHeaderExpandableListView paramListView) {
		super();
		listView = paramListView;
	}
	
	@Override
	public void onLongPress(final MotionEvent e) {
		if (listView.headerView != null) {
			// A menu is shown here only when the header is not long-clickable, so a long-clickable
			// header handles the press itself.
			if (!listView.headerView.isLongClickable()) {
                // The menu info carries the header view, the packed position of the header group
                // and that group's id from the tracking adapter.
                final ExpandableListView.ExpandableListContextMenuInfo menuInfo = 
                		new ExpandableListView.ExpandableListContextMenuInfo(listView.headerView, 
                	    ExpandableListView.getPackedPositionForGroup(listView.headerGroupPosition),
                	    listView.trackingAdapter.getGroupId(listView.headerGroupPosition));
                // workaround to overcome contextMenu private access
                ReflectionHelper.setFieldValue(AbsListView.class, "mContextMenuInfo", listView, menuInfo);
                // The field is set before the menu is shown so that the menu callbacks receive
                // this info; if the reflective write fails, ReflectionHelper only logs a warning
                // and the menu still shows.
                listView.showContextMenu();
            }
        }
	}

}
