/*
 * Shows the given rating string as it is, or a dash when it is null, empty or only whitespace; no
 * colour or background is set in code.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The aggregate rating of a restaurant on a coloured background.
 */
public class ZRatingView extends TextView {

    public ZRatingView(Context context) {
        super(context);
    }

    public ZRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(String rating) {
        setText(rating == null || rating.trim().length() == 0 ? "-" : rating);
    }
}
