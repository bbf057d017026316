/*
 * Butter Knife binding that finds viewPager and tabLayout by id in the inflated fragment view and
 * stores them in the fragment's fields. unbind nulls those fields and can run only once per
 * binding.
 */
package com.obrivia.app.features.videos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentVideosTab_ViewBinding implements Unbinder {
  private FragmentVideosTab target;

  @UiThread
  public FragmentVideosTab_ViewBinding(FragmentVideosTab target, View source) {
    this.target = target;

    // Throws if the view is missing from the layout or has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVideosTab target = this.target;
    // A second unbind call throws here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
