/*
 * Click handler for the locality header on the home screen. Each tap toggles the locality search,
 * so two taps return it to where it started.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Opens or closes the home screen's locality search.
 */
class LocalityHeaderClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    LocalityHeaderClickListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.toggleLocalitySearch();
    }
}
