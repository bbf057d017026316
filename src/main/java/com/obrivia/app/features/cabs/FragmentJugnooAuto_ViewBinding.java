/*
 * Binds the fragment's recycler view field by id from its inflated layout and clears it on unbind.
 * A missing id makes construction throw, and a second unbind throws because the first drops the
 * target.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentJugnooAuto_ViewBinding implements Unbinder {
  private FragmentJugnooAuto target;

  @UiThread
  public FragmentJugnooAuto_ViewBinding(FragmentJugnooAuto target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentJugnooAuto target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
