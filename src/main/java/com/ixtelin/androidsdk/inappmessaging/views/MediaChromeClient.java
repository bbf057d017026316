/*
 * Keeps at most one full-screen view with its callback. Showing adds the view over the activity's
 * decor view; hiding removes it and tells the web view through the stored callback. The two fields
 * are set and cleared together.
 */
package com.ixtelin.androidsdk.inappmessaging.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Lets a message's video go full screen: the player view is laid over the activity's window until
 * the web view asks to leave full screen.
 */
public class MediaChromeClient extends WebChromeClient {

    private final Activity activity;
    private View customView;
    private CustomViewCallback customViewCallback;

    public MediaChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while one view is up is refused at once by reporting it hidden, so
        // at most one overlay exists.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        // The field is cleared before the callback runs, so a show request made from inside the
        // callback is accepted.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
