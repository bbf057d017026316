/*
 * Switches the checkout address page to delivery by setting delivery on and pickup off, then asks
 * the fragment to redraw the mode selection.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Delivery" of the checkout address page.
 */
class DeliveryClickListener2 implements View.OnClickListener {

    final AddressSelectionFragment fragment;

    DeliveryClickListener2(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.isDeliverySelected = true;
        fragment.isPickupSelected = false;
        // Both flags are set before the redraw.
        fragment.updateModeSelection();
    }
}
