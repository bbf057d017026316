/*
 * Watches the payment page's navigation for the redirect to the response url and turns its status
 * query parameter into an outcome. Success either forwards a PaymentResponse built from the
 * fragment's tab settings or finishes the activity with result code 78. Any other non-blank status
 * shows a transaction-cancelled dialog and pops the back stack. The page-finished and error
 * callbacks switch between the web view and the progress indicator.
 */
package com.library.zomato.ordering.payments;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.utils.OrderUtils;

public class PaymentWebViewClient extends WebViewClient {

    final PaymentWebview webview;

    public PaymentWebViewClient(PaymentWebview webview) {
        this.webview = webview;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Prefix match, so the response url followed by any path or query string counts as the
        // payment reply.
        if (url.startsWith(webview.responseUrl)) {
            Uri uri = Uri.parse(url);
            String status = "";
            String message = "";
            if (uri.getQueryParameter("status") != null && uri.getQueryParameter("status").trim().length() > 0) {
                status = uri.getQueryParameter("status");
                // pending lives on the fragment and is not reset here, so after one status has
                // been seen, every later response-url load is also intercepted.
                webview.pending = true;
            }
            if (uri.getQueryParameter("message") != null) {
                message = uri.getQueryParameter("message");
            }

            OrderUtils.log("AuthWebViewClient", " status " + status + " message " + message);

            if(status != null && status.equalsIgnoreCase("success")) {
                // The tab is used only when its id is non-empty and not "0"; for example, a tabId
                // of "0" takes the else branch.
                if (webview.tab != null && webview.tabId != null && webview.tabId.length() > 0 && !"0".equals(webview.tabId)) {

                    PaymentResponse paymentResponse = new PaymentResponse();
                    paymentResponse.setTab(webview.tab);
                    paymentResponse.setTimeToDismiss(webview.timeToDismiss);
                    paymentResponse.setShouldDismiss(webview.shouldDismiss);
                    OrderUtils.handlePaymentResponse(webview.activity, paymentResponse);
                } else {
                    webview.activity.setResult(78);
                    webview.activity.finish();
                }
            } else if(status != null && status.trim().length() > 0 && webview.isAdded()) {
                try {
                    new AlertDialog.Builder(new ContextThemeWrapper(webview.activity, R.style.ZomatoActionBarTheme)).setMessage(message)
                            .setTitle(webview.getResources().getString(R.string.transaction_cancelled)).setCancelable(true)
                            .setPositiveButton(R.string.ok, new TransactionCancelledListener(this)).show();
                    webview.activity.getFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning true stops the WebView from loading the response url. Before any status
            // has arrived, the url loads normally.
            if(webview.pending)
                return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webview.fragmentView.findViewById(R.id.webView).setVisibility(View.VISIBLE);
        webview.fragmentView.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both views are hidden so that showError has the screen to itself.
        webview.fragmentView.findViewById(R.id.webView).setVisibility(View.GONE);
        webview.fragmentView.findViewById(R.id.progress).setVisibility(View.GONE);
        webview.showError();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
