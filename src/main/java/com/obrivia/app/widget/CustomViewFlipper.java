/*
 * Guards three ViewFlipper entry points: detaching from the window, choosing a child by index, and
 * advancing to the next child. Advancing wraps from the last child back to the first through the
 * bounds-checked setDisplayedChild.
 */
package com.obrivia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached twice. The platform flipper unregisters its screen
 * receiver in onDetachedFromWindow and throws IllegalArgumentException when that receiver is
 * already gone (seen with flippers inside recycled list rows and dialogs).
 */
public class CustomViewFlipper extends ViewFlipper {

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The receiver was not registered: stop flipping by hand, as super would have.
            stopFlipping();
        }
    }

    /**
     * Ignores an index outside the children, which happens when a row is bound before its layout
     * has all its pages.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        if (whichChild >= 0 && whichChild < getChildCount()) {
            super.setDisplayedChild(whichChild);
        }
    }

    @Override
    public void showNext() {
        int next = getDisplayedChild() + 1;
        // With three children, index 2 goes to 0. With no children, next is 1, which is not below
        // 0, so 0 is passed and setDisplayedChild ignores it.
        setDisplayedChild(next < getChildCount() ? next : 0);
    }
}
