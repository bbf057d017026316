/*
 * On click, hides the soft keyboard for the clicked view's window, then toggles the filter
 * fragment's cuisine page, so the page changes with the keyboard already dismissed.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;

    HideKeyboardClickListener(SearchFilterFragment aFilterFragment) {
        fragment = aFilterFragment;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm =
                (InputMethodManager) fragment.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        fragment.toggleCuisinePage();
    }
}
