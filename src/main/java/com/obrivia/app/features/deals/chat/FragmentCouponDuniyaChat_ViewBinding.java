/*
 * Links FragmentCouponDuniyaChat's pager, tab layout and search button to views found by id under
 * a source view, and sets them to null on unbind. The pager and tabs are type-checked, while the
 * search button is taken as a plain View.
 */
package com.obrivia.app.features.deals.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponDuniyaChat_ViewBinding implements Unbinder {
  private FragmentCouponDuniyaChat target;

  @UiThread
  public FragmentCouponDuniyaChat_ViewBinding(FragmentCouponDuniyaChat target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.buttonSearch = Utils.findRequiredView(source, R.id.button_search, "field 'buttonSearch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponDuniyaChat target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabLayout = null;
    target.buttonSearch = null;
  }
}
