/*
 * Set on the grid through setItemEventHandler, and on the dock through its adapter's constructor.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.view.View;

/**
 * Told when a video tile is double-tapped; item is the tile's UserStatusData.
 */
public interface VideoViewEventListener {
    void onItemDoubleClick(View v, Object item);
}
