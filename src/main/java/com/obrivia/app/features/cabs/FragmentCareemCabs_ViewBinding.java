/*
 * Binds the list fragment's RecyclerView field by id and sets it back to null on unbind. The
 * fragment's onCreateView relies on this binding having run before it configures the list.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCareemCabs_ViewBinding implements Unbinder {
  private FragmentCareemCabs target;

  @UiThread
  public FragmentCareemCabs_ViewBinding(FragmentCareemCabs target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCareemCabs target = this.target;
    // Calling unbind a second time throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
