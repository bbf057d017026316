/*
 * Connects a CabsViewHolder's fields to the views of one card layout and later releases them. The
 * constructor looks up each view by id under the given root and assigns it to the holder, and
 * unbind nulls those fields again; unbind may run only once for each binding.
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

public class FragmentOlaCabs$CabsViewHolder_ViewBinding implements Unbinder {
  private FragmentOlaCabs.CabsViewHolder target;

  @UiThread
  public FragmentOlaCabs$CabsViewHolder_ViewBinding(FragmentOlaCabs.CabsViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the card layout lacks that id, so every
    // id used here must exist in the inflated layout.
    target.mView = Utils.findRequiredView(source, R.id.wrapper, "field 'mView'");
    target.mTextViewCabCategory = Utils.findRequiredViewAsType(source, R.id.cab_category, "field 'mTextViewCabCategory'", TextView.class);
    target.mTextViewCabRate = Utils.findRequiredViewAsType(source, R.id.cab_rate, "field 'mTextViewCabRate'", TextView.class);
    target.mViewCabSurcharge = Utils.findRequiredViewAsType(source, R.id.cab_surcharge, "field 'mViewCabSurcharge'", TextView.class);
    target.mTextViewCabEta = Utils.findRequiredViewAsType(source, R.id.cab_eta, "field 'mTextViewCabEta'", TextView.class);
    target.mImageViewCabIcon = Utils.findRequiredViewAsType(source, R.id.cab_brand, "field 'mImageViewCabIcon'", ImageView.class);
    target.mViewCabShadow = Utils.findRequiredView(source, R.id.cab_shadow, "field 'mViewCabShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentOlaCabs.CabsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above and throw.
    this.target = null;

    target.mView = null;
    target.mTextViewCabCategory = null;
    target.mTextViewCabRate = null;
    target.mViewCabSurcharge = null;
    target.mTextViewCabEta = null;
    target.mImageViewCabIcon = null;
    target.mViewCabShadow = null;
  }
}
