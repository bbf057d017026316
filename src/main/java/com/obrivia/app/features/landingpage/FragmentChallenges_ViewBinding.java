/*
 * Connects the challenges fragment's annotated fields to its layout. The constructor looks up each
 * required view by id, checks its type and stores it in the fragment. Both error panels get a
 * debounced click listener that calls onErrorClicked, so tapping either one retries the load.
 * unbind clears every field and both listeners once, and a second call throws.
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

public class FragmentChallenges_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; unbind nulls it first so that a repeated call is detected.
     */
    private FragmentChallenges target;

    /**
     * The two clickable panels are held here only so that unbind can detach their listeners.
     */
    private View viewPagingError;
    private View viewError;

    /**
     * Each required lookup fails when the id is missing from the layout, and castView and
     * findRequiredViewAsType also fail when the view has a different class; the description
     * strings name the field for that failure.
     */
    @UiThread

    public FragmentChallenges_ViewBinding(final FragmentChallenges presenterFragment, View source) {

        this.target = presenterFragment;

        View view;
        presenterFragment.challengesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'challengesRecyclerView'", RecyclerView.class);
        presenterFragment.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
        presenterFragment.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swipeToRefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);

        view = Utils.findRequiredView(source, R.id.rl_paging_error, "field 'rlPagingError' and method 'onErrorClicked'");
        presenterFragment.rlPagingError = Utils.castView(view, R.id.rl_paging_error, "field 'rlPagingError'", RelativeLayout.class);
        viewPagingError = view;
        // The debounced listener drops a repeat click that arrives before the main thread has
        // finished handling the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                presenterFragment.onErrorClicked();
            }
        });

        presenterFragment.tvPagingRetry = Utils.findRequiredViewAsType(source, R.id.tv_paging_retry, "field 'tvPagingRetry'", TextViewVegur.class);
        presenterFragment.tvPagingError = Utils.findRequiredViewAsType(source, R.id.tv_paging_error, "field 'tvPagingError'", TextViewVegur.class);

        view = Utils.findRequiredView(source, R.id.rl_error, "field 'rlError' and method 'onErrorClicked'");
        presenterFragment.rlError = Utils.castView(view, R.id.rl_error, "field 'rlError'", RelativeLayout.class);
        viewError = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                presenterFragment.onErrorClicked();
            }
        });

        presenterFragment.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextViewVegur.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentChallenges target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.challengesRecyclerView = null;
        target.progressView = null;
        target.swipeToRefresh = null;
        target.rlPagingError = null;
        target.tvPagingRetry = null;
        target.tvPagingError = null;
        target.rlError = null;
        target.tvError = null;

        // Detaching the listeners drops the anonymous classes' references to the fragment.
        viewPagingError.setOnClickListener(null);
        viewPagingError = null;
        viewError.setOnClickListener(null);
        viewError = null;
    }
}
