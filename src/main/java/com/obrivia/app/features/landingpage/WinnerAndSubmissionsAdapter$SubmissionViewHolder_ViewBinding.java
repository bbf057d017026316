/*
 * Binds a submission row's one image view into its holder and sends taps on that image to the
 * holder's item-click method. unbind reverses both steps. As with the other row bindings, unbind
 * runs only once per binding and throws if called again.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class WinnerAndSubmissionsAdapter$SubmissionViewHolder_ViewBinding implements Unbinder {
  private WinnerAndSubmissionsAdapter.SubmissionViewHolder target;

  private View view2131821367;

  @UiThread
  public WinnerAndSubmissionsAdapter$SubmissionViewHolder_ViewBinding(final WinnerAndSubmissionsAdapter.SubmissionViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.winner_image, "field 'ivWinnerImage' and method 'onItemClicked'");
    target.ivWinnerImage = Utils.castView(view, R.id.winner_image, "field 'ivWinnerImage'", ImageView.class);
    // Keeping the image view here lets unbind remove its listener after the holder's field has
    // been set to null.
    view2131821367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WinnerAndSubmissionsAdapter.SubmissionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWinnerImage = null;

    // Detaching the listener releases the holder captured by the anonymous click listener.
    view2131821367.setOnClickListener(null);
    view2131821367 = null;
  }
}
