/*
 * Connects FragmentCouponsById's four @BindView fields to views in its inflated layout. The
 * constructor, called when ButterKnife.bind runs, looks each view up by id and assigns it. unbind
 * nulls those fields and forgets the fragment.
 */
package com.obrivia.app.features.deals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponsById_ViewBinding implements Unbinder {
  private FragmentCouponsById target;

  @UiThread
  public FragmentCouponsById_ViewBinding(FragmentCouponsById target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // field name is used in that error message.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_coupons_by_id, "field 'mRecycler'", RecyclerView.class);
    target.txtCategoryName = Utils.findRequiredViewAsType(source, R.id.deal_category_name, "field 'txtCategoryName'", TextView.class);
    target.txtCount = Utils.findRequiredViewAsType(source, R.id.deal_offer_count, "field 'txtCount'", TextView.class);
    target.progressBarCouponId = Utils.findRequiredViewAsType(source, R.id.progressbar_coupon_id, "field 'progressBarCouponId'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponsById target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.txtCategoryName = null;
    target.txtCount = null;
    target.progressBarCouponId = null;
  }
}
