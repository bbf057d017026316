/*
 * Opens the partner-chain form's area suggestions on tap, only when the field has an adapter and
 * is attached to a window.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * A tap on a field of the partner-chain address form: shows its suggestions.
 */
class SubzoneFieldClickListener implements View.OnClickListener {

    final DominosAddUserAddressFragment fragment;

    SubzoneFieldClickListener(DominosAddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.subzoneInput.getAdapter() != null && fragment.subzoneInput.getWindowToken() != null) {
            fragment.subzoneInput.showDropDown();
        }
    }
}
