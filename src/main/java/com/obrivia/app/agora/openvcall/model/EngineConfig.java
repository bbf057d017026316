/*
 * Mutable video engine settings; reset clears only the channel and keeps the profile and uid.
 */
package com.obrivia.app.agora.openvcall.model;

public class EngineConfig {
    public int mVideoProfile;
    public int mUid;
    public String mChannel;

    public void reset() {
        mChannel = null;
    }

    EngineConfig() {
    }
}
