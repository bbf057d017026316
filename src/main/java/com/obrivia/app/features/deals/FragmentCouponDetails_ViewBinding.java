/*
 * Binds the five annotated view fields of FragmentCouponDetails from its root view, and sets them
 * back to null on unbind.
 */
package com.obrivia.app.features.deals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponDetails_ViewBinding implements Unbinder {
  private FragmentCouponDetails target;

  /**
   * Each lookup throws if the id is missing from the source view or the view has a different type,
   * so a layout change surfaces here at bind time.
   */
  @UiThread
  public FragmentCouponDetails_ViewBinding(FragmentCouponDetails target, View source) {
    this.target = target;

    target.couponName = Utils.findRequiredViewAsType(source, R.id.txt_coupon_name, "field 'couponName'", TextView.class);
    target.couponDescription = Utils.findRequiredViewAsType(source, R.id.txt_coupon_description, "field 'couponDescription'", TextView.class);
    target.couponFullTerms = Utils.findRequiredViewAsType(source, R.id.txt_coupon_full_terms, "field 'couponFullTerms'", TextView.class);
    target.couponImage = Utils.findRequiredViewAsType(source, R.id.coupon_image, "field 'couponImage'", ImageView.class);
    target.addToChat = Utils.findRequiredViewAsType(source, R.id.text_add_to_chat, "field 'addToChat'", RelativeLayout.class);
  }

  /**
   * Can run only once. It clears target first, so a second call finds it null and throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.couponName = null;
    target.couponDescription = null;
    target.couponFullTerms = null;
    target.couponImage = null;
    target.addToChat = null;
  }
}
