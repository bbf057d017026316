/*
 * Binds FragmentOlaCabs' recycler view from the inflated layout and clears it on unbind.
 * findRequiredViewAsType throws when the view is missing. Calling unbind a second time throws
 * IllegalStateException, because the target has already been set to null.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentOlaCabs_ViewBinding implements Unbinder {
  private FragmentOlaCabs target;

  @UiThread
  public FragmentOlaCabs_ViewBinding(FragmentOlaCabs target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentOlaCabs target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
