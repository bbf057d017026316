/*
 * Any edit to the sub-locality text resets subLocalityId to 0 and subLocalityName to empty. The
 * form therefore never keeps an id for a name the user has typed over.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The sub-locality field of the partner-chain address form: a changed text drops the chosen
 * sub-locality.
 */
class SubLocalityTextWatcher implements TextWatcher {

    final DominosAddUserAddressFragment fragment;

    SubLocalityTextWatcher(DominosAddUserAddressFragment fragment) {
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
        fragment.subLocalityId = 0;
        fragment.subLocalityName = "";
    }
}
