/*
 * Assigns the five deal card views of a FragmentVerticalSearch.CouponViewHolder from its root view
 * by id, and nulls them on unbind, which may run once.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentVerticalSearch$CouponViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind clears it so that a repeated unbind can be detected.
   */
  private FragmentVerticalSearch.CouponViewHolder target;

  @UiThread
  public FragmentVerticalSearch$CouponViewHolder_ViewBinding(
      FragmentVerticalSearch.CouponViewHolder target, View source) {
    this.target = target;

    target.dealWrapper = Utils.findRequiredView(source, R.id.deal_wrapper, "field 'dealWrapper'");
    // The AsType lookups also cast, so in the inflated layout deal_thumb must be an ImageView and
    // deal_name and deal_detail must be TextViews.
    target.dealThumb = Utils.findRequiredViewAsType(source, R.id.deal_thumb, "field 'dealThumb'", ImageView.class);
    target.dealName = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'dealName'", TextView.class);
    target.dealDetail = Utils.findRequiredViewAsType(source, R.id.deal_detail, "field 'dealDetail'", TextView.class);
    target.dealSend = Utils.findRequiredView(source, R.id.deal_send, "field 'dealSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is kept in a local so its fields can still be cleared after the binding drops its
    // own reference.
    FragmentVerticalSearch.CouponViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealWrapper = null;
    target.dealThumb = null;
    target.dealName = null;
    target.dealDetail = null;
    target.dealSend = null;
  }
}
