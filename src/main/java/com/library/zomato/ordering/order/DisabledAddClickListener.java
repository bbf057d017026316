/*
 * Holds the search adapter and sends every tap on a disabled add button to that adapter's
 * activity.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Add" in the item search while the restaurant takes no orders: says why.
 */
class DisabledAddClickListener implements View.OnClickListener {

    final DeliveryMenuItemSearchAdapter adapter;

    DisabledAddClickListener(DeliveryMenuItemSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // No item is passed and the returned value is discarded, so this listener changes no cart
        // state itself.
        adapter.activity.canAddItem(null, true);
    }
}
