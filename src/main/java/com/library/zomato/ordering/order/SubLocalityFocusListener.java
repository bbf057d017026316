/*
 * Opens the sub-locality suggestions when the field gains focus; losing focus does nothing. It
 * also requires an adapter and a window token, because the drop-down cannot show for a detached
 * view.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Focus on the sub-locality field of the partner-chain address form: shows its suggestions.
 */
class SubLocalityFocusListener implements View.OnFocusChangeListener {

    final DominosAddUserAddressFragment fragment;

    SubLocalityFocusListener(DominosAddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && fragment.subLocalityInput.getAdapter() != null && fragment.subLocalityInput.getWindowToken() != null) {
            fragment.subLocalityInput.showDropDown();
        }
    }
}
