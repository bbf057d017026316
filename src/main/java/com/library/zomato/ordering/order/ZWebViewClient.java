/*
 * Tracks page-load state on a ZWebView through its isFirstLoad and hasError flags, and swaps its
 * loader for the web content once a page finishes cleanly. shouldOverrideUrlLoading always returns
 * false, so the WebView loads every navigation itself. HTTP auth requests get no answer.
 */
package com.library.zomato.ordering.order;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.zomato.ordering.R;

class ZWebViewClient extends WebViewClient {

    final ZWebView webView;

    ZWebViewClient(ZWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.webView.isFirstLoad = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A navigation after a page has started marks hasError. The next onPageFinished then skips
        // revealing the content and clears the flag. For example: start, redirect, finish leaves
        // the loader up; the following start and clean finish reveal the page.
        if (!this.webView.isFirstLoad) {
            this.webView.hasError = true;
        }

        this.webView.isFirstLoad = false;
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (!this.webView.hasError) {
            this.webView.isFirstLoad = true;
        }

        if (this.webView.isFirstLoad && !this.webView.hasError) {
            this.webView.findViewById(R.id.loader).setVisibility(View.GONE);
            this.webView.findViewById(R.id.webView).setVisibility(View.VISIBLE);
        } else {
            this.webView.hasError = false;
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        // auth requests are left unanswered
    }
}
