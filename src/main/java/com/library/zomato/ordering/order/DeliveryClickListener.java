/*
 * Dialog button handler that sets the tracking fragment's preferred mode to delivery, closes the
 * dialog and opens the menu.
 */
package com.library.zomato.ordering.order;

import android.content.DialogInterface;

/**
 * "Delivery" in the reorder mode dialog of the order tracking page: opens the menu for delivery.
 */
class DeliveryClickListener implements DialogInterface.OnClickListener {

    final TabDetailsFragment fragment;
    final boolean pickup;

    DeliveryClickListener(TabDetailsFragment fragment, boolean pickup) {
        this.fragment = fragment;
        this.pickup = pickup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The mode is set before openMenu runs, so that call sees delivery.
        fragment.preferredMode = "delivery";
        dialog.dismiss();
        fragment.openMenu();
    }
}
