/*
 * Keeps RecyclerView lists laying out when one layout pass hits an index mismatch, by catching
 * that pass's IndexOutOfBoundsException and logging it. It also turns off predictive item
 * animations. Both constructors only hand their arguments to LinearLayoutManager.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager for lists whose data is changed from MQTT and network callbacks. When the
 * adapter's count and RecyclerView's bookkeeping disagree for one layout pass, RecyclerView
 * throws IndexOutOfBoundsException ("Inconsistency detected"); here that pass is dropped and the
 * next notify lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Log tag, used only for the skipped-pass error.
     */
    private static final String TAG = "WrapContentLLM";

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught, so any other exception from the layout
            // pass still reaches the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "inconsistent adapter data, layout pass skipped", e);
        }
    }

    /**
     * Predictive animations replay the old positions, which is where the inconsistency shows up
     * most; they are off for these lists.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no predictive pre-layout pass before the real layout.
        return false;
    }
}
