/*
 * A plain holder pairing a uid with its render view; the fields are public and mutable, and
 * nothing here checks them.
 */
package com.obrivia.app.agora.propeller;

import android.view.TextureView;

/**
 * One video tile: the uid (0 is the local preview) and the view the engine renders it into.
 */
public class UserStatusData {

    public int mUid;

    public TextureView mView;

    public UserStatusData(int uid, TextureView view) {
        this.mUid = uid;
        this.mView = view;
    }

    @Override
    public String toString() {
        // Prints the uid unsigned, so -1 shows as 4294967295.
        return "UserStatusData{mUid=" + (mUid & 0xFFFFFFFFL) + ", mView=" + mView + '}';
    }
}
