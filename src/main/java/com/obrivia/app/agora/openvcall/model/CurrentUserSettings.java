/*
 * A mutable holder, with public fields, for the current user's channel name, encryption mode index
 * and encryption key.
 */
package com.obrivia.app.agora.openvcall.model;

public class CurrentUserSettings {
    public int mEncryptionModeIndex;
    public String mEncryptionKey;
    public String mChannelName;

    public CurrentUserSettings() {
        reset();
    }

    public void reset() {
    }
}
