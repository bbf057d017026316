/*
 * Links the five view fields of FragmentCouponDetailsChat to views found by id under a source
 * view, and clears them again on unbind. Each lookup is required and type-checked, so a missing id
 * or a wrong view type fails at bind time rather than at first use.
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

public class FragmentCouponDetailsChat_ViewBinding implements Unbinder {
  private FragmentCouponDetailsChat target;

  @UiThread
  public FragmentCouponDetailsChat_ViewBinding(FragmentCouponDetailsChat target, View source) {
    this.target = target;

    target.couponName = Utils.findRequiredViewAsType(source, R.id.txt_coupon_name, "field 'couponName'", TextView.class);
    target.couponDescription = Utils.findRequiredViewAsType(source, R.id.txt_coupon_description, "field 'couponDescription'", TextView.class);
    target.couponFullTerms = Utils.findRequiredViewAsType(source, R.id.txt_coupon_full_terms, "field 'couponFullTerms'", TextView.class);
    target.couponImage = Utils.findRequiredViewAsType(source, R.id.coupon_image, "field 'couponImage'", ImageView.class);
    target.couponCode = Utils.findRequiredViewAsType(source, R.id.txt_get_coupon_code, "field 'couponCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponDetailsChat target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.couponName = null;
    target.couponDescription = null;
    target.couponFullTerms = null;
    target.couponImage = null;
    target.couponCode = null;
  }
}
