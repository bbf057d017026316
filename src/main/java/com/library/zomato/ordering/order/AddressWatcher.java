/*
 * Mirrors the address field into the address form. After every edit the trimmed text becomes the
 * fragment's addressText and the preview is redrawn; the other two callbacks do nothing.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The address line of the address form: keeps the preview in step.
 */
class AddressWatcher implements TextWatcher {

    final AddUserAddressFragment fragment;

    AddressWatcher(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Trimming keeps leading and trailing spaces out of the preview.
        fragment.addressText = text.toString().trim();
        fragment.showPreview();
    }
}
