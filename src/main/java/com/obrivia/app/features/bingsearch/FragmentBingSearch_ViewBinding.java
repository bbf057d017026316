/*
 * Looks up the three views of FragmentBingSearch by id in the given root view and stores them in
 * its fields. unbind clears those fields so the views can be released.
 */
package com.obrivia.app.features.bingsearch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentBingSearch_ViewBinding implements Unbinder {
  private FragmentBingSearch target;

  @UiThread
  public FragmentBingSearch_ViewBinding(FragmentBingSearch target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when its id is missing from source.
    target.searchView = Utils.findRequiredView(source, R.id.btn_search, "field 'searchView'");
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'editText'", EditText.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view_bing, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBingSearch target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.editText = null;
    target.webView = null;
  }
}
