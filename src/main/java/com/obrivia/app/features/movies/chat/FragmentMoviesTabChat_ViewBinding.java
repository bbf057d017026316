/*
 * Connects the tab fragment's buttonSearch field to the button_search view in its inflated layout
 * and clears it on unbind; unbind drops the fragment reference first, so calling it twice throws.
 */
package com.obrivia.app.features.movies.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentMoviesTabChat_ViewBinding implements Unbinder {
  private FragmentMoviesTabChat target;

  @UiThread
  public FragmentMoviesTabChat_ViewBinding(FragmentMoviesTabChat target, View source) {
    this.target = target;

    target.buttonSearch = Utils.findRequiredView(source, R.id.button_search, "field 'buttonSearch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMoviesTabChat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSearch = null;
  }
}
