/*
 * Forwards a click to the checkout address fragment's addAddress and keeps no state of its own.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Add address of the checkout address page.
 */
class AddAddressClickListener2 implements View.OnClickListener {

    final AddressSelectionFragment fragment;

    AddAddressClickListener2(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addAddress();
    }
}
