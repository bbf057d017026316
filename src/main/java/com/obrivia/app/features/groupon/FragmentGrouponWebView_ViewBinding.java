/*
 * Assigns the fragment's webView from its view by id and clears it again in unbind, which may run
 * only once.
 */
package com.obrivia.app.features.groupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

/**
 * Binds the web view of FragmentGrouponWebView.
 */
public class FragmentGrouponWebView_ViewBinding implements Unbinder {
  private FragmentGrouponWebView target;

  @UiThread
  public FragmentGrouponWebView_ViewBinding(FragmentGrouponWebView target, View source) {
    this.target = target;

    // Required lookup: the layout must contain web_view_groupon as a WebView, or binding throws
    // with "field 'webView'" in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view_groupon, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGrouponWebView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
