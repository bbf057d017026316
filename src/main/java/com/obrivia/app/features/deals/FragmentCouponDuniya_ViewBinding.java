/*
 * Binds FragmentCouponDuniya's ViewPager and TabLayout fields from its root view and clears them
 * on unbind. Each lookup throws if the id is missing or has the wrong type, and a second unbind
 * throws IllegalStateException because the target has already been cleared.
 */
package com.obrivia.app.features.deals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponDuniya_ViewBinding implements Unbinder {
  private FragmentCouponDuniya target;

  @UiThread
  public FragmentCouponDuniya_ViewBinding(FragmentCouponDuniya target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponDuniya target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabLayout = null;
  }
}
