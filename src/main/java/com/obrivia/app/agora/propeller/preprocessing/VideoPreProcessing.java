/*
 * Holds one on/off flag, which enablePreProcessing sets; calling it again simply overwrites the
 * flag.
 */
package com.obrivia.app.agora.propeller.preprocessing;

/**
 * Switch for the per-frame video hook of the engine. The hook itself is native code loaded into
 * the engine's video pipeline; with no native engine on this host the switch only keeps its state.
 */
public class VideoPreProcessing {

    private boolean mEnabled;

    public void enablePreProcessing(boolean enable) {
        mEnabled = enable;
    }
}
