/*
 * Links the activity's webView field to the view R.id.web_view_groupon and clears it on unbind.
 * The one-argument constructor searches the window's decor view. findRequiredViewAsType throws if
 * the view is missing or is not a WebView.
 */
package com.obrivia.app.features.groupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class GrouponWebViewActivity_ViewBinding implements Unbinder {
  private GrouponWebViewActivity target;

  @UiThread public GrouponWebViewActivity_ViewBinding(GrouponWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrouponWebViewActivity_ViewBinding(GrouponWebViewActivity target, View source) {
    this.target = target;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view_groupon, "field 'webView'", WebView.class);
  }

  @Override @CallSuper public void unbind() {
    GrouponWebViewActivity target = this.target;
    // Because target is cleared first, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
