/*
 * The three styles that ZTextView.setTextViewType maps to a text size and a typeface.
 */
package com.library.zomato.ordering.ui;

/**
 * Text styles of ZTextView.
 */
public enum TextViewType {
    TITLE,
    SECTION_HEADER,
    BODY
}
