/*
 * Binds the six view fields of a cab list row holder to views looked up by id in the row's view,
 * and clears them on unbind. The holder can reach its views only between construction and the
 * first unbind call.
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

public class FragmentUberCabs$UberCabsViewHolder_ViewBinding implements Unbinder {
  private FragmentUberCabs.UberCabsViewHolder target;

  @UiThread
  public FragmentUberCabs$UberCabsViewHolder_ViewBinding(FragmentUberCabs.UberCabsViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if source lacks the id, naming the quoted field in the message, so a
    // layout without these ids fails when the holder is created.
    target.mView = Utils.findRequiredView(source, R.id.wrapper, "field 'mView'");
    target.mTextViewCabCategory = Utils.findRequiredViewAsType(source, R.id.cab_category, "field 'mTextViewCabCategory'", TextView.class);
    target.mTextViewCabRate = Utils.findRequiredViewAsType(source, R.id.cab_rate, "field 'mTextViewCabRate'", TextView.class);
    target.mTextViewCabEta = Utils.findRequiredViewAsType(source, R.id.cab_eta, "field 'mTextViewCabEta'", TextView.class);
    target.mCabBrandImage = Utils.findRequiredViewAsType(source, R.id.cab_brand, "field 'mCabBrandImage'", ImageView.class);
    target.mViewCabShadow = Utils.findRequiredView(source, R.id.cab_shadow, "field 'mViewCabShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentUberCabs.UberCabsViewHolder target = this.target;
    // Because target is cleared before the fields, any second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mTextViewCabCategory = null;
    target.mTextViewCabRate = null;
    target.mTextViewCabEta = null;
    target.mCabBrandImage = null;
    target.mViewCabShadow = null;
  }
}
