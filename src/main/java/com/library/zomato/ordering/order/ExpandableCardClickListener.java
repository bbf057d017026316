/*
 * Forwards a tap on the whole card to the add button passed in, so the row and the button share
 * one path, including any checks made by the button's own listener.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on a customisable dish's row in a menu page: acts like its add button.
 */
class ExpandableCardClickListener implements View.OnClickListener {

    final DeliveryMenuExpandableAdapter adapter;
    final TextView addButton;

    ExpandableCardClickListener(DeliveryMenuExpandableAdapter adapter, TextView addButton) {
        this.adapter = adapter;
        this.addButton = addButton;
    }

    @Override
    public void onClick(View v) {
        // performClick runs whatever click listener addButton has; if it has none, the tap does
        // nothing.
        addButton.performClick();
    }
}
