/*
 * Click handler for one address row of the checkout address page. When the restaurant delivers to
 * that address, it becomes the fragment's selection and the lists are redrawn.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.UserAddress;

/**
 * An address of the checkout address page: selects it when the restaurant delivers there.
 */
class AddressClickListener implements View.OnClickListener {

    final AddressSelectionFragment fragment;
    final UserAddress address;

    AddressClickListener(AddressSelectionFragment fragment, UserAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        // A tap on an address outside the delivery area does nothing, so the earlier selection
        // stays in place.
        if (!address.isRestaurantDelivers()) {
            return;
        }
        fragment.selectedAddress = address;
        fragment.markSelected(address);
        fragment.refreshAddressLists(false, false);
    }
}
