/*
 * On tap, gives the restaurant search field focus and asks the input method to show the keyboard;
 * focus comes first because showSoftInput acts on the focused view.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A tap on the restaurant search field: focuses it and shows the keyboard.
 */
class SearchEditClickListener implements View.OnClickListener {

    final SearchRestaurantFragment fragment;

    SearchEditClickListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
