/*
 * Overlay tap handler of the locality picker. It reloads the location list, then moves focus to
 * the search field so typing can begin at once.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The overlay over the locality picker's header: starts the search again.
 */
class OverlayClickListener implements View.OnClickListener {

    final LocationSelectionFragment fragment;

    OverlayClickListener(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadLocations();
        fragment.localityEdit.requestFocus();
    }
}
