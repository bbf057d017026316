/*
 * Called on every global layout pass of the observed tree; each time, if the fragment is attached
 * and has a view, it runs a new ListHeightUpdater.
 */
package com.library.zomato.ordering.order;

import android.view.ViewTreeObserver;

/**
 * Resizes the area list of the address form when the keyboard opens or closes.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AddUserAddressFragment fragment;

    GlobalLayoutListener(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.isAdded() && fragment.getView() != null) {
            // run is called directly, not posted, so the height is updated during this layout
            // pass.
            new ListHeightUpdater(fragment).run();
        }
    }
}
