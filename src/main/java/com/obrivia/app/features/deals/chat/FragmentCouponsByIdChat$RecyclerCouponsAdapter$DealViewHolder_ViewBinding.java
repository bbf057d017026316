/*
 * Wires the five views of one deal card into a deal view holder by looking up each required id in
 * the card's root view, and clears those fields again on unbind. The constructor must run before
 * the holder's fields are read, and unbind can succeed only once per binding.
 */
package com.obrivia.app.features.deals.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponsByIdChat$RecyclerCouponsAdapter$DealViewHolder_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null marks the bindings as cleared.
   */
  private FragmentCouponsByIdChat.RecyclerCouponsAdapter.DealViewHolder target;

  @UiThread
  public FragmentCouponsByIdChat$RecyclerCouponsAdapter$DealViewHolder_ViewBinding(FragmentCouponsByIdChat.RecyclerCouponsAdapter.DealViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent; the typed lookups also
    // throw when the view is of another class.
    target.dealWrapper = Utils.findRequiredView(source, R.id.deal_wrapper, "field 'dealWrapper'");
    target.dealThumb = Utils.findRequiredViewAsType(source, R.id.deal_thumb, "field 'dealThumb'", ImageView.class);
    target.dealName = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'dealName'", TextView.class);
    target.dealDetail = Utils.findRequiredViewAsType(source, R.id.deal_detail, "field 'dealDetail'", TextView.class);
    target.dealSend = Utils.findRequiredView(source, R.id.deal_send, "field 'dealSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponsByIdChat.RecyclerCouponsAdapter.DealViewHolder target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealWrapper = null;
    target.dealThumb = null;
    target.dealName = null;
    target.dealDetail = null;
    target.dealSend = null;
  }
}
