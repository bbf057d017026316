/*
 * Turns a tap on a saved-address row into a selection. The address at the row's tag index goes to
 * the home screen or to the locality picker. Exactly one of home and fragment is non-null, fixed
 * by the constructor used.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.UserAddress;

import java.util.ArrayList;

/**
 * A saved address on the home screen or in the locality picker; the row's tag is its index.
 */
class SavedAddressClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;
    final LocationSelectionFragment fragment;
    final ArrayList<UserAddress> addresses;

    SavedAddressClickListener(ZomatoOrderingHome home, ArrayList<UserAddress> addresses) {
        this.home = home;
        this.fragment = null;
        this.addresses = addresses;
    }

    SavedAddressClickListener(LocationSelectionFragment fragment, ArrayList<UserAddress> addresses) {
        this.home = null;
        this.fragment = fragment;
        this.addresses = addresses;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; an index outside the list, such as 3 with two addresses, is
        // ignored.
        int index = (Integer) v.getTag();
        if (index < 0 || index >= addresses.size()) {
            return;
        }
        if (home != null) {
            home.selectAddress(addresses.get(index));
        } else {
            fragment.selectAddress(addresses.get(index));
        }
    }
}
