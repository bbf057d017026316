/*
 * Empties the locality picker's search field and hides the clear button that was tapped;
 * setText("") also notifies the field's text watchers.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Clears the locality picker's search field.
 */
class SearchCloseClickListener implements View.OnClickListener {

    final LocationSelectionFragment fragment;

    SearchCloseClickListener(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.localityEdit.setText("");
        v.setVisibility(View.GONE);
    }
}
