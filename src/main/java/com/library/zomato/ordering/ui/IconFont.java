/*
 * Sets the cached icon typeface from FontUtils in both constructors, and skips it in the layout
 * editor's preview, where isInEditMode is true.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws icon glyphs (the ziconfont_* strings) in the icon typeface.
 */
public class IconFont extends TextView {

    public IconFont(Context context) {
        super(context);
        init(context);
    }

    public IconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(FontUtils.getTypeface(context, FontType.IconFont));
        }
    }
}
