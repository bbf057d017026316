/*
 * Shows a deal page in a WebView, hidden behind a progress dialog until the page has loaded.
 * onCreate starts MqttConnectionManagerService, reads the page URL from the intent extra, enables
 * JavaScript, begins the load and shows the dialog. The WebViewClient callbacks share
 * webViewSuccess: onReceivedError clears it, and onPageFinished, if it is still set, dismisses the
 * dialog, runs a script that removes the b_header element and reveals the view. When the view has
 * focus, releasing the back key becomes Handler message 1, which steps back one page in the
 * history.
 */
package com.obrivia.app.features.groupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

public class GrouponWebViewActivity extends AppCompatActivity {

    @BindView(R.id.web_view_groupon) WebView webView;
    /**
     * Describes only the current load: onReceivedError clears it, and each onPageFinished reads it
     * and then sets it back to true.
     */
    private boolean webViewSuccess = true;
    private ProgressDialog dialog;
    /**
     * Message code 1 goes back one page, and other codes are ignored. With no Looper argument, it
     * handles messages on the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    webViewGoBack();
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_web_view);
        ButterKnife.bind(this);
        startService(new Intent(this, MqttConnectionManagerService.class));
        // The view stays hidden until a successful onPageFinished shows it, so only the dialog is
        // seen while the page loads.
        webView.setVisibility(View.INVISIBLE);
        // FragmentGrouponChat sets this extra from the tapped deal's URL.
        final String url = getIntent().getStringExtra("GrouponURL");
        WebSettings settings = webView.getSettings();
        // The javascript: URL loaded in onPageFinished runs only with this setting on.
        settings.setJavaScriptEnabled(true);
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
        dialog.show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that reported an error leaves the dialog up and the page hidden; the flag
                // is then set back so a later successful load shows the page.
                if (webViewSuccess) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    // Strip the page header before showing the page
                    webView.loadUrl(
                            "javascript:var con = document.getElementById('b_header'); con.parentNode.removeChild(con); ");
                    webView.setVisibility(View.VISIBLE);
                }
                webViewSuccess = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webViewSuccess = false;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, and only while there is history. Returning true
                // consumes the event; returning false leaves the back key to the activity, which
                // then closes.
                if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()){
                            handler.sendEmptyMessage(1);
                            return true;
                }
                return false;
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        // A pause that is not finishing leaves the dialog showing.
        if (isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void webViewGoBack() {
        webView.goBack();
    }

}
