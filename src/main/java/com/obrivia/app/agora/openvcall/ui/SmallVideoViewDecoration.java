/*
 * Puts a fixed margin in raw pixels around each dock tile: 4 px on each side, so neighbours end up
 * 8 px apart, and 8 px above and below.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the docked small tiles.
 */
public class SmallVideoViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * A pixel count that is not scaled by screen density.
     */
    private static final int DIVIDER = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = DIVIDER / 2;
        outRect.right = DIVIDER / 2;
        outRect.top = DIVIDER;
        outRect.bottom = DIVIDER;
    }
}
