/*
 * Activity that shows one web page in a WebView with a ZWebViewClient attached and takes its
 * action bar title from the "title" extra. The back key walks the page's own history before
 * leaving, while the up arrow leaves at once.
 */
package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.library.zomato.ordering.R;

/**
 * Shows a web page (extras "title" and "url"), e.g. the ordering terms.
 */
public class ZWebView extends AppCompatActivity {

    boolean isFirstLoad = true;
    boolean hasError = false;
    View loader;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_webview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loader = findViewById(R.id.loader);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new ZWebViewClient(this));
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity calls finish rather than onBackPressed, so the up arrow skips the web
            // history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the WebView has no earlier page to return to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
