/*
 * Binds FragmentGrouponFeatured's featuredRecycler to the recycler_featured view of the inflated
 * layout, and fails if that view is missing or is not a RecyclerView. unbind clears the field, and
 * a second unbind throws IllegalStateException.
 */
package com.obrivia.app.features.groupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentGrouponFeatured_ViewBinding implements Unbinder {
    private FragmentGrouponFeatured target;

    @UiThread
    public FragmentGrouponFeatured_ViewBinding(FragmentGrouponFeatured target, View source) {
        this.target = target;

        target.featuredRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_featured, "field 'featuredRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentGrouponFeatured target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.featuredRecycler = null;
    }
}
