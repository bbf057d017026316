/*
 * Immutable pair of a tab's title and its position in the pager.
 */
package com.library.zomato.ordering.order;

/**
 * A tab of the home screen's pager.
 */
class TabItem {

    final String title;
    final int position;

    TabItem(String title, int position) {
        this.title = title;
        this.position = position;
    }
}
