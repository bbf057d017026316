/*
 * onPageStarted clears the error flag and main-frame errors set it. The field is protected so
 * subclasses can read it when the page finishes.
 */
package com.ixtelin.androidsdk.inappmessaging.views;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the message's web view and remembers whether loading failed, so
 * onPageFinished can tell a page that loaded from one that did not.
 */
public class IxtelinWebViewClient extends WebViewClient {

    protected boolean hasError = false;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The reset happens at each page start, so an earlier failure does not mark a later good
        // load as failed.
        hasError = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in sub-resources are ignored: a missing image leaves hasError false.
        if (request.isForMainFrame()) {
            hasError = true;
        }
    }
}
