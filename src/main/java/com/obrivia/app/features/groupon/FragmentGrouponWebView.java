/*
 * Shows one deal page in a WebView, loading the URL passed as the "GrouponURL" argument. A
 * progress dialog covers the load, and the page stays invisible until loading ends and injected
 * JavaScript removes its b_header element. The back key steps back through the WebView's own
 * history by way of a Handler message, and falls through to the activity when there is no history.
 */
package com.obrivia.app.features.groupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;

public class FragmentGrouponWebView extends Fragment {

    @BindView(R.id.web_view_groupon)
    WebView webView;
    View rootView;

    public FragmentGrouponWebView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groupon_web_view, container, false);
        ButterKnife.bind(this, rootView);
        webView.setVisibility(View.INVISIBLE);

        // Arguments with a "GrouponURL" string are required; if the fragment has no arguments,
        // this line throws NullPointerException.
        String url = getArguments().getString("GrouponURL");

        // JavaScript must be on for the header-removal script that runs in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
        progressDialog.show();

        // Hides the soft keyboard if a view in the activity still has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is dismissed only while the fragment is attached to its activity.
                if (getActivity() != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // Runs after every finished load, including back navigation: the element with id
                // b_header is removed, then the page is shown.
                webView.loadUrl("javascript:var con = document.getElementById('b_header'); con.parentNode.removeChild(con); ");
                webView.setVisibility(View.VISIBLE);

            }
        });


        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release means one press goes back only once. Returning false
                // when there is no history lets the activity handle back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Message 1 is the only one handled, and it moves the WebView back one page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    webViewGoBack();
            }
        }


    };


    private void webViewGoBack() {
        webView.goBack();
    }
}
