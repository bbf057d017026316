/*
 * Caches one typeface per FontType in a static map for the life of the process. The lookup is
 * synchronized, so two threads asking for the same type at once create it only once and share it.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The typefaces of the library. A font file in the assets (fonts/ordering_iconfont.ttf,
 * fonts/ordering_bold.ttf, fonts/ordering_regular.ttf) is used when the host ships it; the
 * platform's default faces otherwise.
 */
public class FontUtils {

    private static final HashMap<FontType, Typeface> typefaces = new HashMap<FontType, Typeface>();

    public static synchronized Typeface getTypeface(Context context, FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            String file = type == FontType.IconFont ? "fonts/ordering_iconfont.ttf" : type == FontType.Bold ? "fonts/ordering_bold.ttf" : "fonts/ordering_regular.ttf";
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), file);
            } catch (Exception e) {
                // The fallback face is stored in the map as well, so a missing asset is tried only
                // once per type.
                typeface = type == FontType.Bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            typefaces.put(type, typeface);
        }
        return typeface;
    }
}
