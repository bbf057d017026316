/*
 * Routes a click on the picker's back icon to the fragment's own onBackPressed, so the icon and
 * the back key behave the same.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The back glyph of the locality picker.
 */
class BackIconClickListener implements View.OnClickListener {

    final LocationSelectionFragment fragment;

    BackIconClickListener(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackPressed();
    }
}
