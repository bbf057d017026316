/*
 * Holds static settings that the host application writes before ordering starts and the ordering
 * screens read; every value lasts for the whole process, not per instance.
 */
package com.library.zomato.ordering.common;

import android.graphics.drawable.Drawable;

import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.ZBanner;

/**
 * What the host application may configure before it starts online ordering.
 */
public class OrderSDKConfig {

    public static final int PRIMARY_ACTION = 1;
    public static final int SECONDARY_ACTION = 2;

    public static boolean showHeaderActionButton1 = false;
    public static boolean showHeaderActionButton2 = false;
    public static Drawable headerActionButton1Icon;
    public static Drawable headerActionButton2Icon;
    public static boolean showCrossIcon = false;

    /** A category always shown first in the restaurant list. */
    public static Cuisine pinnedCategory;

    /** Mini banners of the payment page: the host's own one wins over the default one. */
    public static ZBanner defaultMiniBanner;
    public static ZBanner customMiniBanner;

    /**
     * Off until the host calls allowLocationSearch(true).
     */
    private static boolean allowLocationSearch = false;

    /**
     * True only when no custom banner is set but a default one is. With both set it is false, so
     * the host's banner wins, and with neither set it is false too.
     */
    public static boolean showDefaultCustomMiniBanner() {
        return customMiniBanner == null && defaultMiniBanner != null;
    }

    public static boolean shouldAllowLocationSearch() {
        return allowLocationSearch;
    }

    public static void allowLocationSearch(boolean allow) {
        allowLocationSearch = allow;
    }
}
