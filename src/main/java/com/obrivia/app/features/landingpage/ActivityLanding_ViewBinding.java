/*
 * Binds the views of ActivityLanding's layout to its fields and wires two click handlers, then
 * undoes both on unbind. A constructor looks up each view by id under a root view and casts it
 * into the target field. For the call bar and menu views it installs a debouncing listener that
 * calls back into the activity. Those two views are also kept here so unbind can detach their
 * listeners. A second unbind throws.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class ActivityLanding_ViewBinding implements Unbinder {
  private ActivityLanding target;

  private View callBarView;

  private View menuView;

  @UiThread
  public ActivityLanding_ViewBinding(ActivityLanding target) {
    // Uses the window's decor view as the search root, so each id is found anywhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityLanding_ViewBinding(final ActivityLanding target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, when the id is missing or the view has
    // another type, so a layout that drops one of these ids fails at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.textView_call_bar, "field 'textViewCallBar' and method 'onCallBarClick'");
    target.textViewCallBar = Utils.castView(view, R.id.textView_call_bar, "field 'textViewCallBar'", TextViewVegur.class);
    callBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallBarClick();
      }
    });
    target.textViewTotalUnreadCount = Utils.findRequiredViewAsType(source, R.id.textView_total_unread_count, "field 'textViewTotalUnreadCount'", TextView.class);
    target.rlCameraMenu = Utils.findRequiredViewAsType(source, R.id.camera_menu, "field 'rlCameraMenu'", RelativeLayout.class);
    target.llTeleportWrapper = Utils.findRequiredViewAsType(source, R.id.teleport_wrapper, "field 'llTeleportWrapper'", LinearLayout.class);
    target.llStitchWrapper = Utils.findRequiredViewAsType(source, R.id.stitch_wrapper, "field 'llStitchWrapper'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityLanding target = this.target;
    // Clearing target first makes any later unbind call reach this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.textViewCallBar = null;
    target.textViewTotalUnreadCount = null;
    target.rlCameraMenu = null;
    target.llTeleportWrapper = null;
    target.llStitchWrapper = null;

    callBarView.setOnClickListener(null);
    callBarView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
