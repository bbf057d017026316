/*
 * Links the fragment's mRecycler to R.id.recycler_coupons_by_id within the source view, which is
 * the inflated layout the fragment passes to ButterKnife.bind. It sets the field back to null on
 * unbind.
 */
package com.obrivia.app.features.groupon.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentGrouponChat_ViewBinding implements Unbinder {
  private FragmentGrouponChat target;

  @UiThread
  public FragmentGrouponChat_ViewBinding(FragmentGrouponChat target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_coupons_by_id, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGrouponChat target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
