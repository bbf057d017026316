/*
 * Click handler for the overlay on the home screen. A tap toggles the locality search just as the
 * header does, so either view can close it.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Opens or closes the home screen's locality search.
 */
class LocalityOverlayClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    LocalityOverlayClickListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.toggleLocalitySearch();
    }
}
