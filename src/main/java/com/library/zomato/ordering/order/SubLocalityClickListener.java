/*
 * Opens the sub-locality field's suggestion drop-down on tap, only when it has an adapter and is
 * attached to a window, since showDropDown needs a window token.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * A tap on a field of the partner-chain address form: shows its suggestions.
 */
class SubLocalityClickListener implements View.OnClickListener {

    final DominosAddUserAddressFragment fragment;

    SubLocalityClickListener(DominosAddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.subLocalityInput.getAdapter() != null && fragment.subLocalityInput.getWindowToken() != null) {
            fragment.subLocalityInput.showDropDown();
        }
    }
}
