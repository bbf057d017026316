/*
 * FrameLayout subclass that adds nothing beyond the two constructors used in code and layout
 * inflation.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the locality search on the home screen.
 */
public class ZViewGroup extends FrameLayout {

    public ZViewGroup(Context context) {
        super(context);
    }

    public ZViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
