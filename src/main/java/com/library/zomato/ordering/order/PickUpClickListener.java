/*
 * Switches the checkout address page to pickup mode.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Pickup" of the checkout address page.
 */
class PickUpClickListener implements View.OnClickListener {

    final AddressSelectionFragment fragment;

    PickUpClickListener(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both flags are set before the refresh, so updateModeSelection reads them in agreement.
        fragment.isDeliverySelected = false;
        fragment.isPickupSelected = true;
        fragment.updateModeSelection();
    }
}
