package com.ixtelin.androidsdk.coachmark;

/**
 * Single completion callback with onDone.
 */
public interface MessageCallback {
    void onDone();
}
