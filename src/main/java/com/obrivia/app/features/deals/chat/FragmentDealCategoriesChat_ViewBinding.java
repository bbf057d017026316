/*
 * Wires the recycler field of FragmentDealCategoriesChat to its view. The constructor looks up
 * R.id.recycler_categories in the source view and fails if that view is absent or of the wrong
 * type, and unbind clears the field again.
 */
package com.obrivia.app.features.deals.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentDealCategoriesChat_ViewBinding implements Unbinder {
  private FragmentDealCategoriesChat target;

  @UiThread
  public FragmentDealCategoriesChat_ViewBinding(FragmentDealCategoriesChat target, View source) {
    this.target = target;

    target.catergoryRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_categories, "field 'catergoryRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDealCategoriesChat target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.catergoryRecycler = null;
  }
}
