/*
 * Binds the views of a FragmentCabsTab layout to that fragment's fields and clears them again. The
 * constructor looks up each view by id in the given root view, casting it where the field needs a
 * specific type, and assigns it to the target. unbind nulls every field the constructor set and
 * drops the target, so each binding can be unbound once.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCabsTab_ViewBinding implements Unbinder {

  // ---------------------------------------------
  // Fields
  // ---------------------------------------------

  private FragmentCabsTab target;

  // ---------------------------------------------
  // Constructor
  // ---------------------------------------------

  @UiThread
  public FragmentCabsTab_ViewBinding(final FragmentCabsTab target, View source) {
    // Kept so unbind can reach the same fragment; set to null there.
    this.target = target;

    // Required lookups throw an exception naming the field when the id is missing or, for typed
    // lookups, when the view has another type.
    target.mViewPager = Utils.findRequiredViewAsType(
      source, R.id.viewPager, "field 'mViewPager'", CustomViewPager.class
    );

    target.tabLayout = Utils.findRequiredViewAsType(
      source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class
    );

    target.rideNowButton = Utils.findRequiredViewAsType(
      source, R.id.btn_ride_now, "field 'rideNowButton'", Button.class
    );

    // Untyped lookup: the view is assigned as found, with no type check.
    target.shareWrapper = Utils.findRequiredView(source, R.id.share_wrapper, "field 'shareWrapper'");

    target.spinner = Utils.findRequiredViewAsType(
      source, R.id.spinner_rider_count, "field 'spinner'", AppCompatSpinner.class
    );

    target.coupon = Utils.findRequiredViewAsType(
      source, R.id.text_add_to_chat, "field 'coupon'", EditText.class
    );

    target.rideHistory = Utils.findRequiredViewAsType(
      source, R.id.ride_history, "field 'rideHistory'", TextView.class
    );

    target.imageButtonValidateCoupon = Utils.findRequiredView(
      source, R.id.imagebutton_validate_coupon, "field 'imageButtonValidateCoupon'"
    );

    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");

    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
  }

  // ---------------------------------------------
  // Overridden methods
  // ---------------------------------------------

  @CallSuper
  @Override
  public void unbind() {
    FragmentCabsTab target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the fragment holds none of these views after
    // unbinding.
    target.mViewPager = null;
    target.tabLayout = null;
    target.rideNowButton = null;
    target.shareWrapper = null;
    target.spinner = null;
    target.coupon = null;
    target.rideHistory = null;
    target.imageButtonValidateCoupon = null;
    target.overlay = null;
    target.loading = null;
  }
}
