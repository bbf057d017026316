/*
 * A plain View drawn as a divider; reset undoes placement that row reuse left on it.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A thin line between list rows.
 */
public class ZSeparator extends View {

    public ZSeparator(Context context) {
        super(context);
    }

    public ZSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the placement rules a recycled row put on the line. */
    public void reset() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) params;
            // Adding the BELOW rule with anchor 0 clears that rule, and the top margin goes back
            // to 0. With any other kind of layout params nothing is changed.
            p.addRule(RelativeLayout.BELOW, 0);
            p.topMargin = 0;
            // The params are set again so the view requests a layout with the changed values.
            setLayoutParams(p);
        }
    }
}
