/*
 * Holds the name text, tick icon, row layout and divider of one cuisine row, together with the
 * adapter that created the holder.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.ui.IconFont;

/**
 * The views of a row of the cuisine list.
 */
class CuisineViewHolder {

    final CuisineListAdapter adapter;
    TextView nameText;
    IconFont selectedIcon;
    RelativeLayout itemLayout;
    View divider;

    CuisineViewHolder(CuisineListAdapter adapter) {
        this.adapter = adapter;
    }
}
