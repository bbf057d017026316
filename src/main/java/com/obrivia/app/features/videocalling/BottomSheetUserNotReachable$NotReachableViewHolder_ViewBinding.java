/*
 * Connects the two views of one not-reachable row to its holder and clears them again. The
 * constructor looks each view up by id in the row's view and stores it on the holder. unbind sets
 * both fields to null and can run only once.
 */
package com.obrivia.app.features.videocalling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class BottomSheetUserNotReachable$NotReachableViewHolder_ViewBinding implements Unbinder {
  private BottomSheetUserNotReachable.NotReachableViewHolder target;

  @UiThread
  public BottomSheetUserNotReachable$NotReachableViewHolder_ViewBinding(
      BottomSheetUserNotReachable.NotReachableViewHolder target, View source) {
    this.target = target;

    // This is a required lookup. If the row layout lacks this id or the view is not the expected
    // type, construction fails instead of leaving the field null.
    target.ivUserThumb = Utils.findRequiredViewAsType(source, R.id.iv_user_thumb, "field 'ivUserThumb'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetUserNotReachable.NotReachableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserThumb = null;
    target.tvUserName = null;
  }
}
