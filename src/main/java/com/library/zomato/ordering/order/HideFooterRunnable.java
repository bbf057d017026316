/*
 * Sets the given fragment's filter footer to GONE, which removes it from layout rather than only
 * hiding it.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Hides the filter page's footer after it slid out.
 */
class HideFooterRunnable implements Runnable {

    final SearchFilterFragment fragment;

    HideFooterRunnable(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // With no footer reference there is nothing to hide.
        if (fragment.filterFooter != null) {
            fragment.filterFooter.setVisibility(View.GONE);
        }
    }
}
