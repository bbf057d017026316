/*
 * The three typefaces FontUtils loads and caches: the icon glyph face, regular and bold.
 */
package com.library.zomato.ordering.ui;

/**
 * Typefaces of the library's texts.
 */
public enum FontType {
    IconFont,
    Regular,
    Bold
}
