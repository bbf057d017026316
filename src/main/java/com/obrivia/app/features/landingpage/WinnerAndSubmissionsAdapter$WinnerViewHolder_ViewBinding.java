/*
 * Looks up six views of a winner row and stores them in the holder. The large winner image also
 * sends taps to the holder's item-click method. Every lookup is a required one, so a layout
 * missing any of these ids makes construction fail instead of leaving a null field. unbind sets
 * all six fields and the listener to null, and a second call throws because the target is already
 * cleared.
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

public class WinnerAndSubmissionsAdapter$WinnerViewHolder_ViewBinding implements Unbinder {
  private WinnerAndSubmissionsAdapter.WinnerViewHolder target;

  /**
   * Only the winner image takes clicks, so it is the only view kept for listener removal in
   * unbind.
   */
  private View view2131821367;

  @UiThread
  public WinnerAndSubmissionsAdapter$WinnerViewHolder_ViewBinding(final WinnerAndSubmissionsAdapter.WinnerViewHolder target, View source) {
    this.target = target;

    View view;
    target.ivWinnerProfileImage = Utils.findRequiredViewAsType(source, R.id.winner_profile_image, "field 'ivWinnerProfileImage'", ImageView.class);
    target.tvWinnerName = Utils.findRequiredViewAsType(source, R.id.winner_name, "field 'tvWinnerName'", TextView.class);
    target.tvWinnerDescription1 = Utils.findRequiredViewAsType(source, R.id.winner_description1, "field 'tvWinnerDescription1'", TextView.class);
    target.tvWinnerDescription2 = Utils.findRequiredViewAsType(source, R.id.winner_description2, "field 'tvWinnerDescription2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.winner_image, "field 'ivWinnerImage' and method 'onItemClicked'");
    target.ivWinnerImage = Utils.castView(view, R.id.winner_image, "field 'ivWinnerImage'", ImageView.class);
    view2131821367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked();
      }
    });
    // Each lookup is independent of the others, so this one coming after the click wiring changes
    // nothing.
    target.tvWinnerTag = Utils.findRequiredViewAsType(source, R.id.winner_tag, "field 'tvWinnerTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WinnerAndSubmissionsAdapter.WinnerViewHolder target = this.target;
    // Null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWinnerProfileImage = null;
    target.tvWinnerName = null;
    target.tvWinnerDescription1 = null;
    target.tvWinnerDescription2 = null;
    target.ivWinnerImage = null;
    target.tvWinnerTag = null;

    // Clearing the listener releases the holder that the anonymous listener captured.
    view2131821367.setOnClickListener(null);
    view2131821367 = null;
  }
}
