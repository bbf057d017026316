/*
 * Wraps a plain FrameLayout tile, made at a given size by newContainer. On bind it replaces the
 * tile's content with the user's TextureView, first taking that view out of whatever ViewGroup
 * held it. All touches go through a GestureDetector, so only a double tap reaches the
 * VideoViewEventListener, which gets the tile and the item bound last.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obrivia.app.agora.propeller.UserStatusData;

/**
 * A tile of the grid or of the dock: a frame the user's render view is moved into. A render view
 * belongs to one parent at a time, so it is taken out of the tile it was in before.
 */
class VideoUserStatusHolder extends RecyclerView.ViewHolder {

    private final FrameLayout mContainer;

    private UserStatusData mItem;

    VideoUserStatusHolder(FrameLayout container, final VideoViewEventListener listener) {
        super(container);
        mContainer = container;

        final GestureDetector detector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, or the detector never sees the rest of the
                // gesture and cannot report the double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener may be null when none was set on the grid, and mItem stays null
                // until the first bind.
                if (listener != null && mItem != null) {
                    listener.onItemDoubleClick(mContainer, mItem);
                }
                return true;
            }
        });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    static FrameLayout newContainer(ViewGroup parent, int width, int height) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams, since the tile is an item view of a RecyclerView.
        container.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return container;
    }

    void bind(UserStatusData item) {
        mItem = item;
        // Cleared first, so a recycled tile never keeps the previous user's view; an item with no
        // view leaves the tile empty.
        mContainer.removeAllViews();

        TextureView view = item.mView;
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view that still has a parent cannot be added again, so it is detached first; a parent
        // that is not a ViewGroup is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        mContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
