/*
 * Each constructor fixes one target, so home and filterFragment are never both set. A tap becomes
 * a back press on that target; on the home screen, the search request flag is cleared first while
 * the locality search is open.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The back glyph of the home screen's header (closes the locality search, else leaves) or of the
 * filter page (closes the page).
 */
class HeaderBackClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;
    final SearchFilterFragment filterFragment;

    HeaderBackClickListener(ZomatoOrderingHome home) {
        this.home = home;
        this.filterFragment = null;
    }

    HeaderBackClickListener(SearchFilterFragment filterFragment) {
        this.home = null;
        this.filterFragment = filterFragment;
    }

    @Override
    public void onClick(View v) {
        if (home != null) {
            // searchRequested is reset only while the locality search is open, so onBackPressed
            // reads it as false in that case.
            if (home.localitySearchOpen && home.searchRequested) {
                home.searchRequested = false;
            }
            home.onBackPressed();
        } else {
            filterFragment.onBackPressed();
        }
    }
}
