/*
 * A click handler shared by two screens. It is built with either the home screen or the locality
 * fragment and forwards the click to whichever one it holds.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Add address" of the home screen's locality search or of the locality picker.
 */
class AddAddressClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;
    final LocationSelectionFragment fragment;

    AddAddressClickListener(ZomatoOrderingHome home) {
        this.home = home;
        this.fragment = null;
    }

    AddAddressClickListener(LocationSelectionFragment fragment) {
        this.home = null;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The constructor used leaves exactly one of the two fields non-null, and the home screen
        // is checked first.
        if (home != null) {
            home.openAddAddress();
        } else {
            fragment.startAddAddress();
        }
    }
}
