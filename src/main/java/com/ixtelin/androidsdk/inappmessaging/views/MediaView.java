/*
 * Each constructor calls setUp, so XML and code creation match. The settings follow
 * IxtelinWebView's, without DOM storage. Full-screen video needs a MediaChromeClient set through
 * setChromeClient. ActionHandler.loadMedia picks what is loaded.
 */
package com.ixtelin.androidsdk.inappmessaging.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows the media of an in-app message (image, GIF or video, by URL or from the app's assets and
 * drawables) in a web view, so playback can follow the activity through onResume and onPause.
 */
public class MediaView extends WebView {

    public MediaView(Context context) {
        super(context);
        setUp();
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Accepting only MediaChromeClient ensures the client set here is one that can show
     * full-screen video.
     */
    public void setChromeClient(MediaChromeClient chromeClient) {
        setWebChromeClient(chromeClient);
    }
}
