/*
 * Only the after-change callback acts: on every edit it stores the trimmed text in the fragment
 * and asks the fragment to redraw the preview.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The delivery instructions of the address form: keeps the preview in step.
 */
class InstructionsWatcher implements TextWatcher {

    final AddUserAddressFragment fragment;

    InstructionsWatcher(AddUserAddressFragment fragment) {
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
        // Trimming stores "  ring bell  " as "ring bell" and whitespace-only input as an empty
        // string; the text in the field itself is not changed.
        fragment.instructionsText = text.toString().trim();
        fragment.showPreview();
    }
}
