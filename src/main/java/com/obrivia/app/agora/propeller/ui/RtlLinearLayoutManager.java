/*
 * Forces right-to-left placement by overriding isLayoutRTL, the method LinearLayoutManager checks
 * when it decides which way a horizontal list runs.
 */
package com.obrivia.app.agora.propeller.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that always lays its items out from the right, whatever the layout
 * direction of the screen, so a single docked tile sits at the right edge.
 */
public class RtlLinearLayoutManager extends LinearLayoutManager {

    public RtlLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected boolean isLayoutRTL() {
        // In a horizontal list this puts item 0 at the right edge; passing reverseLayout true
        // flips it back, and a vertical list is unaffected.
        return true;
    }
}
