/*
 * Every constructor ends in init, which applies the regular font except in the layout editor,
 * where asset fonts are skipped. Fonts come from TextViewVegur.getTypeface, so both widgets share
 * one cache of loaded typefaces.
 */
package com.obrivia.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.obrivia.app.R;

/**
 * EditText drawn in the app's regular asset font, the input twin of TextViewVegur.
 */
public class EditTextVegur extends AppCompatEditText {

    public EditTextVegur(Context context) {
        super(context);
        init(context);
    }

    public EditTextVegur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextVegur(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setCustomFont(context, context.getString(R.string.regular));
        }
    }

    public boolean setCustomFont(Context context, String fontName) {
        // A null typeface, from an empty name or an asset that fails to load, keeps the current
        // face and returns false.
        Typeface typeface = TextViewVegur.getTypeface(context, fontName);
        if (typeface == null) {
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
