/*
 * Forwards a tap anywhere on a dish's search row to that row's add button, so both taps run the
 * same add listener.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on a customisable dish's row in the item search: acts like its add button.
 */
class SearchCardClickListener implements View.OnClickListener {

    final DeliveryMenuItemSearchAdapter adapter;
    final TextView addButton;

    SearchCardClickListener(DeliveryMenuItemSearchAdapter adapter, TextView addButton) {
        this.adapter = adapter;
        this.addButton = addButton;
    }

    @Override
    public void onClick(View v) {
        addButton.performClick();
    }
}
