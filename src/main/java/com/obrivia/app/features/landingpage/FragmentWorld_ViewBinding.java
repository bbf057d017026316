/*
 * Binds FragmentWorld's view fields from an inflated layout and later undoes that binding.
 * Required views throw if the layout lacks them, but swipeToRefresh is looked up as optional and
 * may stay null. Both error layouts get debounced click listeners that call the fragment's
 * onErrorClicked. unbind nulls every field it set and removes those listeners.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class FragmentWorld_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings were already released.
     */
    private FragmentWorld target;
    private View rlErrorView;
    private View rlPagingErrorView;

    @UiThread
    public FragmentWorld_ViewBinding(final FragmentWorld fragment, View source) {
        this.target = fragment;
        fragment.worldRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'worldRecyclerView'", RecyclerView.class);
        fragment.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
        fragment.paggingProgressView = Utils.findRequiredViewAsType(source, R.id.pagging_progress_view, "field 'paggingProgressView'", ProgressBar.class);
        fragment.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextViewVegur.class);
        // The description string names both the field and the method, for the error raised when
        // the view is missing.
        View view = Utils.findRequiredView(source, R.id.rl_error, "field 'rlError' and method 'onErrorClicked'");
        fragment.rlError = Utils.castView(view, R.id.rl_error, "field 'rlError'", RelativeLayout.class);
        this.rlErrorView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap starts only one
        // retry.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.onErrorClicked();
            }
        });
        fragment.tvPagingError = Utils.findRequiredViewAsType(source, R.id.tv_paging_error, "field 'tvPagingError'", TextViewVegur.class);
        fragment.tvPagingRetry = Utils.findRequiredViewAsType(source, R.id.tv_paging_retry, "field 'tvPagingRetry'", TextViewVegur.class);
        View view2 = Utils.findRequiredView(source, R.id.rl_paging_error, "field 'rlPagingError' and method 'onErrorClicked'");
        fragment.rlPagingError = Utils.castView(view2, R.id.rl_paging_error, "field 'rlPagingError'", RelativeLayout.class);
        this.rlPagingErrorView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.onErrorClicked();
            }
        });
        // Optional lookup, so a layout without this id leaves the field null instead of throwing.
        fragment.swipeToRefresh = Utils.findOptionalViewAsType(source, R.id.swipeToRefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentWorld fragment = this.target;
        // A second unbind throws instead of clearing again.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        fragment.worldRecyclerView = null;
        fragment.progressView = null;
        fragment.paggingProgressView = null;
        fragment.tvError = null;
        fragment.rlError = null;
        fragment.tvPagingError = null;
        fragment.tvPagingRetry = null;
        fragment.rlPagingError = null;
        fragment.swipeToRefresh = null;
        // Removing the listeners stops these views from calling back into the unbound fragment.
        this.rlErrorView.setOnClickListener(null);
        this.rlErrorView = null;
        this.rlPagingErrorView.setOnClickListener(null);
        this.rlPagingErrorView = null;
    }
}
