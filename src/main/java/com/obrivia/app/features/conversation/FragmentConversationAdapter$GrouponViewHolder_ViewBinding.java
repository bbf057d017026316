/*
 * Fills a deal-card holder's view fields from its inflated row and clears them again later. The
 * constructor looks each view up by id in source and assigns it to the holder. unbind nulls the
 * same fields and drops the holder, so a binding can be unbound only once.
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
 * Binds a Groupon deal card. Avatar, name and receipt exist only in one of the two row layouts.
 */
public class FragmentConversationAdapter$GrouponViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as already cleared.
   */
  private FragmentConversationAdapter.GrouponViewHolder target;

  @UiThread
  public FragmentConversationAdapter$GrouponViewHolder_ViewBinding(FragmentConversationAdapter.GrouponViewHolder target, View source) {
    this.target = target;

    // Optional lookups leave avatar, name and receipt null when the layout lacks them, so users of
    // those fields must check for null.
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // title, description, time and image are required: if any id is missing, binding throws with
    // the quoted field name in the message instead of leaving a null.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.receipt = Utils.findOptionalViewAsType(source, R.id.receipt, "field 'receipt'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationAdapter.GrouponViewHolder target = this.target;
    // A repeated unbind throws here rather than silently clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.title = null;
    target.description = null;
    target.time = null;
    target.image = null;
    target.receipt = null;
  }
}
