/*
 * Hosts one WebView bound by ButterKnife, sets it up for mobile pages and loads the URL from the
 * intent extra. Two callbacks drive the single progress bar: page start and finish from the
 * WebViewClient, and load progress from the WebChromeClient, so either one can show or hide it.
 * Back navigation and teardown both go through that same WebView.
 */
package com.obrivia.app.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrivia.app.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The in-app browser: shows the page of the "WEB_VIEW_URL" extra (menus, deals, help pages,
 * pictures) with a progress bar while it loads. Links open inside it; Back walks its history
 * before closing the screen.
 */
public class WebViewActivity extends AppCompatActivity {

    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progressbar_loader)
    ProgressBar progressBarLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView, because the bound views are looked up in that
        // layout; before it, webView and progressBarLoader are null.
        ButterKnife.bind(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays pages out at their own width and then zooms out
        // to fit the screen. Zoom stays available by gesture while the on-screen buttons are
        // hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBarLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarLoader.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 40 shows the bar and 100 hides it, which can happen before
                // onPageFinished arrives.
                progressBarLoader.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        String url = getIntent().getStringExtra("WEB_VIEW_URL");
        // A missing address leaves nothing to show.
        if (url == null || url.trim().length() == 0) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops any load in progress and releases the WebView before the activity itself is
            // torn down.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
