/*
 * Finds the address layout in the fragment's root view and sets it to GONE, which also removes it
 * from layout.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Hides the addresses of the checkout address page once pickup was chosen.
 */
class HideAddressLayoutRunnable implements Runnable {

    final AddressSelectionFragment fragment;

    HideAddressLayoutRunnable(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The checks skip the work when the fragment is detached or its root view does not exist
        // by the time this runs.
        if (fragment.isAdded() && fragment.rootView != null) {
            fragment.rootView.findViewById(R.id.address_layout).setVisibility(View.GONE);
        }
    }
}
