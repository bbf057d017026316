/*
 * Per-row holder for the name label and the clickable root of a locality row, kept together with
 * the adapter it belongs to.
 */
package com.library.zomato.ordering.order;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a row of the partner-chain locality list.
 */
class LocalityViewHolder {

    final LocalityListAdapter adapter;
    TextView locationName;
    LinearLayout locationRoot;

    LocalityViewHolder(LocalityListAdapter adapter) {
        this.adapter = adapter;
    }
}
