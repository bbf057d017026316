/*
 * Lets vertical scrolling of a GridLayoutManager be turned off and back on at runtime, through one
 * flag checked in canScrollVertically.
 */
package com.obrivia.app.features.discover;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose vertical scrolling can be switched off, for a grid that is laid out
 * inside a scrolling parent.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Scrolling starts enabled. setScrollEnabled(false) turns it off and true restores it.
     */
    private boolean isScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: when disabled this is always false, and when enabled it still
        // defers to super, which is false for a horizontal grid.
        return isScrollEnabled && super.canScrollVertically();
    }
}
