/*
 * Dialog button handler that sets the tracking page's preferred mode to pickup, closes the dialog
 * and opens the menu.
 */
package com.library.zomato.ordering.order;

import android.content.DialogInterface;

/**
 * "Pickup" in the reorder mode dialog of the order tracking page: opens the menu for pickup.
 */
class PickupClickListener implements DialogInterface.OnClickListener {

    final TabDetailsFragment fragment;
    final boolean pickup;

    PickupClickListener(TabDetailsFragment fragment, boolean pickup) {
        this.fragment = fragment;
        this.pickup = pickup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before openMenu is called, so the menu sees pickup as the preferred mode.
        fragment.preferredMode = "pickup";
        dialog.dismiss();
        fragment.openMenu();
    }
}
