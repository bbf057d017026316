/*
 * Fills the view fields of one cab row holder by looking each up by id in the row view, and clears
 * them again on unbind. The constructor must run on the UI thread before the holder reads any
 * field. Unbind may be called only once per binding.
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

public class FragmentJugnooAuto$CabsViewHolder_ViewBinding implements Unbinder {
  private FragmentJugnooAuto.CabsViewHolder target;

  @UiThread
  public FragmentJugnooAuto$CabsViewHolder_ViewBinding(FragmentJugnooAuto.CabsViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from the row layout,
    // so all seven views must exist in the inflated card.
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
    FragmentJugnooAuto.CabsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so any later unbind call throws at the check above.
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
