/*
 * All three constructors call init, which loads the regular font unless the view is drawn in the
 * layout editor. setCustomFont here and in EditTextVegur both go through getTypeface. It turns the
 * name into an asset path and returns the single Typeface cached for that path, loading it on
 * first use.
 */
package com.obrivia.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obrivia.app.R;

import java.util.Hashtable;

/**
 * TextView drawn in one of the app's asset fonts (R.string.regular, medium or bold name a file
 * under assets/fonts). Views start in the regular face; setCustomFont switches it.
 */
public class TextViewVegur extends AppCompatTextView {

    /**
     * Typefaces are loaded once per font name. Loading one from assets per view would leak native
     * memory on older platforms and slow down long lists.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public TextViewVegur(Context context) {
        super(context);
        init(context);
    }

    public TextViewVegur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewVegur(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setCustomFont(context, context.getString(R.string.regular));
        }
    }

    /**
     * Returns false and keeps the current face when the font cannot be loaded.
     */
    public boolean setCustomFont(Context context, String fontName) {
        Typeface typeface = getTypeface(context, fontName);
        if (typeface == null) {
            return false;
        }
        setTypeface(typeface);
        return true;
    }

    /**
     * Shared with EditTextVegur. A bare file name is looked up under assets/fonts.
     */
    static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null || fontName.length() == 0) {
            return null;
        }
        // A name containing a slash is used as a full asset path: "a.ttf" becomes "fonts/a.ttf",
        // while "x/a.ttf" is kept as it is.
        String path = fontName.contains("/") ? fontName : "fonts/" + fontName;
        // The lookup and the load run under one lock, so two views asking for a new font at the
        // same moment load it only once.
        synchronized (cache) {
            Typeface typeface = cache.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load is not cached, so the next call tries the asset again.
                    return null;
                }
                cache.put(path, typeface);
            }
            return typeface;
        }
    }
}
