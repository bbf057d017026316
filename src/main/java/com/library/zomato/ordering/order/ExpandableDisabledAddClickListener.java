/*
 * Works like the search list's disabled add button but for menu pages: every tap goes to the
 * adapter's activity.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Add" in a menu page while the restaurant takes no orders: says why.
 */
class ExpandableDisabledAddClickListener implements View.OnClickListener {

    final DeliveryMenuExpandableAdapter adapter;

    ExpandableDisabledAddClickListener(DeliveryMenuExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // No item is passed and the result is ignored, so the cart is left untouched here.
        adapter.activity.canAddItem(null, true);
    }
}
