/*
 * A TextView whose setTextViewType applies a fixed size and face for each style. Only TITLE uses
 * the library's bold font from FontUtils; the other styles use platform faces.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The library's TextView: a text style (TextViewType) and a colour set in code.
 */
public class ZTextView extends TextView {

    public ZTextView(Context context) {
        super(context);
    }

    public ZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomColor(int color) {
        setTextColor(color);
    }

    public void setTextViewType(TextViewType type) {
        // A null type throws a NullPointerException at the switch.
        switch (type) {
            case TITLE:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setTypeface(FontUtils.getTypeface(getContext(), FontType.Bold));
                break;
            case SECTION_HEADER:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setTypeface(Typeface.DEFAULT_BOLD);
                // Only the section header turns on all caps, and switching the same view to
                // another style later does not turn it off.
                setAllCaps(true);
                break;
            // BODY takes this default branch.
            default:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                setTypeface(Typeface.DEFAULT);
                break;
        }
    }
}
