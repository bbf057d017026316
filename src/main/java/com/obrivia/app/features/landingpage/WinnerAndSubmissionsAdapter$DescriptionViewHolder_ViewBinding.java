/*
 * Wires a description row's views into its holder and sends taps on the accept-challenge text to
 * the holder's click method. unbind later clears those fields and removes the listener. The
 * constructor must run before the holder reads its fields. unbind works only once, because a
 * second call finds the target already null and throws.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class WinnerAndSubmissionsAdapter$DescriptionViewHolder_ViewBinding implements Unbinder {
  private WinnerAndSubmissionsAdapter.DescriptionViewHolder target;

  /**
   * Keeps the accept-challenge view after binding, so unbind can remove its click listener without
   * looking the view up again.
   */
  private View view2131821831;

  @UiThread
  public WinnerAndSubmissionsAdapter$DescriptionViewHolder_ViewBinding(final WinnerAndSubmissionsAdapter.DescriptionViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_accept_challenge, "field 'tvAcceptChallenge' and method 'onAcceptChallengeClick'");
    target.tvAcceptChallenge = Utils.castView(view, R.id.tv_accept_challenge, "field 'tvAcceptChallenge'", TextView.class);
    view2131821831 = view;
    // The debouncing listener calls doClick instead of onClick, so the holder's handler runs
    // through it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptChallengeClick();
      }
    });
    target.ivNotes = Utils.findRequiredViewAsType(source, R.id.iv_note, "field 'ivNotes'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WinnerAndSubmissionsAdapter.DescriptionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail the null check above.
    this.target = null;

    target.tvDesc = null;
    target.tvAcceptChallenge = null;
    target.ivNotes = null;

    // Removing the listener drops the anonymous listener's captured reference to the holder.
    view2131821831.setOnClickListener(null);
    view2131821831 = null;
  }
}
