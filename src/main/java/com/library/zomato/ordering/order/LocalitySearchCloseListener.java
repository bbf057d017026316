/*
 * Click handler for the clear button of the home screen's locality search.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Clears the home screen's locality search field.
 */
class LocalitySearchCloseListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    LocalitySearchCloseListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is the clear button itself, and it is hidden right after the field is
        // emptied.
        home.localityEditText.setText("");
        v.setVisibility(View.GONE);
    }
}
