/*
 * Handles the add button on a search result without customizations. After a tap animation it asks
 * the activity whether the item may be added, and only then raises the item's cart quantity by
 * one, passes it to updateCart and rebinds the list so the new count shows.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.MenuItem2;

class ItemAddClickListener implements View.OnClickListener {
    final DeliveryMenuItemSearchAdapter adapter;
    final MenuItem2 item;

    ItemAddClickListener(DeliveryMenuItemSearchAdapter onDMISA, MenuItem2 onMenuItem) {
        adapter = onDMISA;
        item = onMenuItem;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.clickAnimator.animateTap(v);
        if (adapter.activity.canAddItem(item, true)) {
            // Incremented before updateCart so the activity receives the new quantity.
            item.setQuantityInCart(item.getQuantityInCart() + 1);
            adapter.activity.updateCart(item);
            adapter.notifyDataSetChanged();
        }
    }
}
