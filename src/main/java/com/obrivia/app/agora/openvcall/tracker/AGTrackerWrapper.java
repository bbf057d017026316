/*
 * Decides whether face tracking should be on for a call screen from two inputs: the screen's
 * lifecycle calls and the effect picked in its AGControlView. onCreate clears the released flag.
 * onResume turns tracking on only when the wrapper is not released and the last picked effect is
 * not EFFECT_NONE. onPause and onDestroy turn it off, and onDestroy also marks the wrapper
 * released. The listener from initUIEventListener writes the same fields, so lifecycle calls and
 * effect picks must run on the same thread.
 */
package com.obrivia.app.agora.openvcall.tracker;

import android.app.Activity;

import com.obrivia.app.agora.ui.AGControlView;

/**
 * Keeps the face tracker of a call screen in step with the screen's life and with the effect
 * picked in its AGControlView. The tracker that draws the effects is native code fed from the
 * engine's video frames; with no native engine on this host the wrapper keeps only the state
 * it would hand to it.
 */
public class AGTrackerWrapper {

    private final int mMode;

    private int mEffect = AGControlView.EFFECT_NONE;

    private boolean mTracking;

    /**
     * Set by onDestroy and cleared by onCreate; while it is set, neither onResume nor an effect
     * pick can turn tracking on.
     */
    private boolean mReleased;

    /**
     * @param mode the tracking mode; the call screens use 1
     */
    public AGTrackerWrapper(Activity activity, int mode) {
        mMode = mode;
    }

    public void onCreate(Activity activity) {
        mReleased = false;
    }

    public void onResume(Activity activity) {
        // tracking runs only while the screen is in front and an effect is picked
        mTracking = !mReleased && mEffect != AGControlView.EFFECT_NONE;
    }

    public void onPause(Activity activity) {
        mTracking = false;
    }

    public void onDestroy(Activity activity) {
        mTracking = false;
        mReleased = true;
    }

    /**
     * The listener to give the screen's AGControlView: a picked effect switches tracking on or
     * off. extra is not used.
     */
    public AGControlView.OnEventListener initUIEventListener(Object extra) {
        return new AGControlView.OnEventListener() {
            @Override
            public void onEffectSelected(int effect) {
                // The pick is kept even after release, so a later onCreate followed by onResume
                // brings it back.
                mEffect = effect;
                // Applies the rule of onResume at once, so a pick made while the screen is in
                // front needs no resume; for example, picking EFFECT_FACE (1) after onDestroy
                // still leaves mTracking false.
                mTracking = !mReleased && effect != AGControlView.EFFECT_NONE;
            }
        };
    }
}
