/*
 * Fills ActivityChallengeDetails' view fields and connects both error panels to onRetryClicked.
 * The constructor looks up each id in source. A missing required view throws, but swipeToRefresh
 * is looked up as optional and may be left null. Both panel views are also kept in this class, so
 * unbind can remove their click listeners after nulling the activity's fields. unbind works once:
 * a second call throws IllegalStateException.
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

public class ActivityChallengeDetails_ViewBinding implements Unbinder {
  private ActivityChallengeDetails target;

  private View rlErrorView;

  private View rlPagingErrorView;

  @UiThread
  public ActivityChallengeDetails_ViewBinding(ActivityChallengeDetails target) {
    // For an activity, the bound views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityChallengeDetails_ViewBinding(final ActivityChallengeDetails target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextViewVegur.class);
    target.tvShortDesc = Utils.findRequiredViewAsType(source, R.id.tv_short_desc, "field 'tvShortDesc'", TextViewVegur.class);
    target.rvWinnersSubmissions = Utils.findRequiredViewAsType(source, R.id.rv_winners_submissions, "field 'rvWinnersSubmissions'", RecyclerView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.paggingProgressView = Utils.findRequiredViewAsType(source, R.id.pagging_progress_view, "field 'paggingProgressView'", ProgressBar.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextViewVegur.class);
    view = Utils.findRequiredView(source, R.id.rl_error, "field 'rlError' and method 'onRetryClicked'");
    target.rlError = Utils.castView(view, R.id.rl_error, "field 'rlError'", RelativeLayout.class);
    // Kept here so unbind can still remove the listener after the activity's field has been
    // nulled.
    rlErrorView = view;
    // DebouncingOnClickListener drops repeat clicks that come in quick succession, so one tap
    // sends only one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
    target.tvPagingError = Utils.findRequiredViewAsType(source, R.id.tv_paging_error, "field 'tvPagingError'", TextViewVegur.class);
    target.tvPagingRetry = Utils.findRequiredViewAsType(source, R.id.tv_paging_retry, "field 'tvPagingRetry'", TextViewVegur.class);
    view = Utils.findRequiredView(source, R.id.rl_paging_error, "field 'rlPagingError' and method 'onRetryClicked'");
    target.rlPagingError = Utils.castView(view, R.id.rl_paging_error, "field 'rlPagingError'", RelativeLayout.class);
    rlPagingErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
    // Unlike the other fields, a missing swipeToRefresh does not throw here. The field is set to
    // null instead.
    target.swipeToRefresh = Utils.findOptionalViewAsType(source, R.id.swipeToRefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityChallengeDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvShortDesc = null;
    target.rvWinnersSubmissions = null;
    target.progressView = null;
    target.paggingProgressView = null;
    target.tvError = null;
    target.rlError = null;
    target.tvPagingError = null;
    target.tvPagingRetry = null;
    target.rlPagingError = null;
    target.swipeToRefresh = null;

    // The retry listeners are removed so neither panel keeps a reference to the activity.
    rlErrorView.setOnClickListener(null);
    rlErrorView = null;
    rlPagingErrorView.setOnClickListener(null);
    rlPagingErrorView = null;
  }
}
