/*
 * Copies the instruction field's whole text into the menu activity's specialInstructions after
 * every edit, so the activity always holds the latest full text.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The special instructions of the cart: kept on the menu screen.
 */
class SpecialInstructionsWatcher implements TextWatcher {

    final MenuExpandableAdapter adapter;

    SpecialInstructionsWatcher(MenuExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        adapter.activity.specialInstructions = text.toString();
    }
}
