/*
 * Fills FragmentHome's bound view fields from an inflated layout and clears them again. The
 * constructor looks up each id in source and assigns it straight into the fragment's fields.
 * Utils.findRequiredView throws if any id is missing, so the layout must contain all eight views.
 * unbind nulls the same fields once.
 */
package com.obrivia.app.features.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentHome_ViewBinding implements Unbinder {
  private FragmentHome target;

  @UiThread
  public FragmentHome_ViewBinding(FragmentHome target, View source) {
    this.target = target;

    target.centerDummy = Utils.findRequiredView(source, R.id.center_dummy, "field 'centerDummy'");
    target.wrapper = Utils.findRequiredView(source, R.id.wrapper, "field 'wrapper'");
    target.mv1 = Utils.findRequiredView(source, R.id.mv1, "field 'mv1'");
    target.mv2 = Utils.findRequiredView(source, R.id.mv2, "field 'mv2'");
    target.mv3 = Utils.findRequiredView(source, R.id.mv3, "field 'mv3'");
    target.mv4 = Utils.findRequiredView(source, R.id.mv4, "field 'mv4'");
    target.mv5 = Utils.findRequiredView(source, R.id.mv5, "field 'mv5'");
    target.mv6 = Utils.findRequiredView(source, R.id.mv6, "field 'mv6'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHome target = this.target;
    // A second unbind call fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.centerDummy = null;
    target.wrapper = null;
    target.mv1 = null;
    target.mv2 = null;
    target.mv3 = null;
    target.mv4 = null;
    target.mv5 = null;
    target.mv6 = null;
  }
}
