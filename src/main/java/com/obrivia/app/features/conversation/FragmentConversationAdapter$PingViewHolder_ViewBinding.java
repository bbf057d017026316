/*
 * Binds the ping row's views into its holder by id and clears them in unbind. time is the only
 * required view. avatar, name and receipt may be absent from a given layout. unbind works once per
 * binding.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

/**
 * Binds a ping row. Avatar, name and receipt exist only in one of the two row layouts.
 */
public class FragmentConversationAdapter$PingViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  private FragmentConversationAdapter.PingViewHolder target;

  @UiThread
  public FragmentConversationAdapter$PingViewHolder_ViewBinding(FragmentConversationAdapter.PingViewHolder target, View source) {
    this.target = target;

    // Optional lookups leave avatar, name and receipt null when the row has no such view.
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // Throws with "field 'time'" in the message when the layout has no time view.
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.receipt = Utils.findOptionalViewAsType(source, R.id.receipt, "field 'receipt'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationAdapter.PingViewHolder target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.time = null;
    target.receipt = null;
  }
}
