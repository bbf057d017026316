/*
 * Bound to one dish: a tap plays the tap animation, asks the activity whether adding is allowed,
 * then raises the dish's cart count, tells the activity and redraws the list.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.MenuItem2;

/**
 * "Add" of a dish without options in a menu page: one more in the cart.
 */
class ExpandableItemAddClickListener implements View.OnClickListener {

    final DeliveryMenuExpandableAdapter adapter;
    final MenuItem2 item;

    ExpandableItemAddClickListener(DeliveryMenuExpandableAdapter adapter, MenuItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.clickAnimator.animateTap(v);
        // The count changes only when the activity allows it; a refusal leaves item, cart and list
        // as they were.
        if (adapter.activity.canAddItem(item, true)) {
            item.setQuantityInCart(item.getQuantityInCart() + 1);
            // The quantity is raised before updateCart, so the activity reads the new count, for
            // instance 2 after a second tap.
            adapter.activity.updateCart(item);
            adapter.notifyDataSetChanged();
        }
    }
}
