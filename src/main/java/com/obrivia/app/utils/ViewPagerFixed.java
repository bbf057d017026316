/*
 * A ViewPager whose touch handlers catch IllegalArgumentException thrown by the superclass, print
 * it and report the event as unhandled instead of letting it propagate.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        try {
            returnValue = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Stays false when the superclass threw, so the event counts as not consumed.
        return returnValue;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        try {
            returnValue = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // False after an exception means the pager does not intercept, so the gesture goes on to
        // the child views.
        return returnValue;
    }
}
