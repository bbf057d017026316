/*
 * Every constructor ends in setUp, so a view made from XML or in code gets the same settings
 * before anything is loaded.
 */
package com.ixtelin.androidsdk.inappmessaging.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for HTML in-app messages: JavaScript and DOM storage on, transparent background so the
 * message's own window config shows through.
 */
public class IxtelinWebView extends WebView {

    public IxtelinWebView(Context context) {
        super(context);
        setUp();
    }

    public IxtelinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public IxtelinWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Overview mode together with a wide viewport lays the page out at its own viewport width
        // and fits it to the view's width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
