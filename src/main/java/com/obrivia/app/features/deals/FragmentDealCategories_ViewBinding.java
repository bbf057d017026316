/*
 * Connects and disconnects the recycler view field of FragmentDealCategories for ButterKnife. The
 * constructor looks the view up by id, and unbind clears both that field and the target reference.
 */
package com.obrivia.app.features.deals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentDealCategories_ViewBinding implements Unbinder {

    private FragmentDealCategories target;

    @UiThread
    public FragmentDealCategories_ViewBinding(FragmentDealCategories target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a RecyclerView; the message names the
        // field.
        target.categoryRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_categories, "field 'categoryRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentDealCategories target = this.target;
        // A second unbind throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryRecycler = null;
    }
}
