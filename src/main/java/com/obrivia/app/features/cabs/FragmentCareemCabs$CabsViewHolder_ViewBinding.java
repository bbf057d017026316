/*
 * Fills the cab row holder's seven view fields from an inflated row layout and sets them back to
 * null on unbind. The holder's constructor triggers this through the binding library. After unbind
 * the holder must not touch its views, and a second unbind throws.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCareemCabs$CabsViewHolder_ViewBinding implements Unbinder {
  private FragmentCareemCabs.CabsViewHolder target;

  @UiThread
  public FragmentCareemCabs$CabsViewHolder_ViewBinding(FragmentCareemCabs.CabsViewHolder target,
      View source) {
    this.target = target;

    // The wrapper is looked up as a plain View because only its click listener is used, while the
    // text and image fields are checked against their exact types.
    target.mView = Utils.findRequiredView(source, R.id.wrapper, "field 'mView'");
    target.mTextViewCabCategory = Utils.findRequiredViewAsType(source, R.id.cab_category, "field 'mTextViewCabCategory'", TextView.class);
    target.mTextViewCabRate = Utils.findRequiredViewAsType(source, R.id.cab_rate, "field 'mTextViewCabRate'", TextView.class);
    target.mTextViewCabEta = Utils.findRequiredViewAsType(source, R.id.cab_eta, "field 'mTextViewCabEta'", TextView.class);
    target.mCabBrandImage = Utils.findRequiredViewAsType(source, R.id.cab_brand, "field 'mCabBrandImage'", ImageView.class);
    target.mViewCabShadow = Utils.findRequiredView(source, R.id.cab_shadow, "field 'mViewCabShadow'");
    target.mViewCabEtaUnit = Utils.findRequiredViewAsType(source, R.id.cab_eta_unit, "field 'mViewCabEtaUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCareemCabs.CabsViewHolder target = this.target;
    // target doubles as the "still bound" flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mTextViewCabCategory = null;
    target.mTextViewCabRate = null;
    target.mTextViewCabEta = null;
    target.mCabBrandImage = null;
    target.mViewCabShadow = null;
    target.mViewCabEtaUnit = null;
  }
}
