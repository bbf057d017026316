/*
 * Loads an in-app message into a web view, then reloads it on each onResume after a 400 ms post to
 * the main looper. The web view starts transparent. When the main page finishes without error, the
 * client shows it, records "inapp_shown" and applies the window config to the surrounding frame. A
 * main-frame load error, the dismiss button or any other exit closes the activity. onDestroy then
 * records the dismissal and turns the "IN_APP" flag off.
 */
package com.ixtelin.androidsdk.inappmessaging.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.WindowConfig;
import com.ixtelin.androidsdk.inappmessaging.views.IxtelinWebView;
import com.ixtelin.androidsdk.inappmessaging.views.IxtelinWebViewClient;
import com.ixtelin.androidsdk.support.ActionHandler;
import com.ixtelin.androidsdk.support.DebugLog;

/**
 * Shows an in-app message whose config holds either inline HTML or a URL, rendered in
 * IxtelinWebView.
 */
public class HtmlActivity extends Activity {

    private static final String TAG = HtmlActivity.class.getSimpleName();

    /**
     * Read once in onCreate and reused by every delayed load; if it is null, loadContent loads
     * nothing.
     */
    private String htmlContent;
    private IxtelinWebView webView;
    private String configId;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the extra is checked, so the view lookups below always
        // have a layout to search.
        setContentView(R.layout.inapp_html_layout);
        Intent intent = getIntent();
        if (!intent.hasExtra("config_id")) {
            finish();
            ApxController.getInstance().setInAppEnabled("IN_APP", false);
        } else {
            this.configId = intent.getStringExtra("config_id");
            try {
                LayoutConfig config = ApxController.getInstance().getInAppMessage(this.configId);
                if (config == null) {
                    DebugLog.error(TAG,"Config is null. Can't proceed further");
                    finish();
                    ApxController.getInstance().setInAppEnabled("IN_APP", false);
                } else {
                    htmlContent = config.getHtml();
                    final FrameLayout htmlLayout = (FrameLayout) findViewById(R.id.html_layout);
                    final WindowConfig windowConfig = config.getWindow();
                    webView = (IxtelinWebView) findViewById(R.id.web_view);
                    /* Apply layout properties to webView */
                    double density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                    // The web view fills the parent's width and wraps the page's height, with the
                    // window config's margins around it.
                    ActionHandler.applyLayoutParams(density, webView, windowConfig.getMargin(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
                    // Stays invisible until onPageFinished hands it to ActionHandler.onPageLoaded
                    // together with the progress bar, so a half-loaded page is not shown.
                    webView.setAlpha(0.0f);

                    // Before Lollipop the web view is drawn in software. The chrome client below
                    // switches it back to hardware when a default video poster is requested.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public Bitmap getDefaultVideoPoster() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }
                            return super.getDefaultVideoPoster();
                        }
                    });

                    /* Apply dismiss button configuration */
                    ImageButton dismissButton = (ImageButton) findViewById(R.id.dismiss);
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                            finish();
                            ApxController.getInstance().setInAppEnabled("IN_APP", false);
                        }
                    });

                    /* Manage web view */
                    webView.setWebViewClient(new IxtelinWebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // hasError is set by onReceivedError on a main-frame failure. A page
                            // that failed still reports finished, but it is then neither shown nor
                            // tracked.
                            if (!this.hasError) {
                                ActionHandler.onPageLoaded(view, progressBar);
                                ApxController.getInstance().trackMessageOpened("inapp_shown", HtmlActivity.this.configId);
                                // The window settings reach the outer frame only after the page
                                // has loaded, not during onCreate.
                                ActionHandler.applyWindowConfig(htmlLayout, windowConfig);
                            }
                        }

                        @Override
                        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                            // A failed image or other sub-resource leaves the loaded page shown.
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            this.hasError = true;
                            HtmlActivity.this.onBackPressed();
                            HtmlActivity.this.finish();
                            ApxController.getInstance().setInAppEnabled("IN_APP", false);
                        }
                    });
                }
            } catch (Exception e) {
                finish();
                ApxController.getInstance().setInAppEnabled("IN_APP", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading is stopped here and started again in onResume, so each return to the foreground
        // loads the content afresh.
        webView.onPause();
        webView.stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any load still running is cancelled before loadContent queues a fresh one.
        webView.stopLoading();
        webView.onResume();
        loadContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every exit path (dismiss button, action, back, error), so the dismissal is
        // recorded here once.
        ApxController.getInstance().trackMessageOpened("inapp_dismissed", this.configId);
        ApxController.getInstance().setInAppEnabled("IN_APP", false);
    }


    private void loadContent() {
        // Posted to the main looper with a 400 ms delay, so the load runs after onResume has
        // returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (htmlContent != null) {
                    // Only an exact lowercase "<html>" tag selects inline loading.
                    // "<html><body>Hi</body></html>" goes to loadData, while "<HTML>..." or "<html
                    // lang=\"en\">..." does not match and is passed to loadUrl like any other
                    // string.
                    if (htmlContent.contains("<html>")) {
                        webView.loadData(htmlContent, "text/html", "utf-8");
                    } else {
                        webView.loadUrl(htmlContent);
                    }
                }
            }
        }, 400L);
    }
}
