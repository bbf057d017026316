/*
 * Click handler for a saved address row in the locality picker. It hands the address bound at
 * construction to the fragment's selectAddress, with no delivery check of its own.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.UserAddress;

/**
 * A saved address in the locality picker.
 */
class AddressClickListener2 implements View.OnClickListener {

    final LocationSelectionFragment fragment;
    final UserAddress address;

    AddressClickListener2(LocationSelectionFragment fragment, UserAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        fragment.selectAddress(address);
    }
}
