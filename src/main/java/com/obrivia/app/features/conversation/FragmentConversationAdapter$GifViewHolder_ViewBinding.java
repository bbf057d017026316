/*
 * Connects a GIF row's holder to the views of its inflated row, then cuts it loose again. The
 * constructor finds each view by id inside source and stores it in the holder's field. unbind sets
 * those same fields back to null and forgets the holder, so each binding can be unbound only once.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.obrivia.app.R;

/**
 * Binds a GIF row. Avatar, name and receipt exist only in one of the two row layouts.
 */
public class FragmentConversationAdapter$GifViewHolder_ViewBinding implements Unbinder {
  /**
   * The bound holder. It becomes null after unbind, which is how a repeated unbind is detected.
   */
  private FragmentConversationAdapter.GifViewHolder target;

  @UiThread
  public FragmentConversationAdapter$GifViewHolder_ViewBinding(FragmentConversationAdapter.GifViewHolder target, View source) {
    this.target = target;

    // Optional lookups leave the field null when the row layout has no such id, so code that uses
    // avatar, name or receipt has to check for null first.
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // A required lookup throws when the id is missing, naming "field 'time'" in the message. time
    // and image must exist in every layout given to this holder.
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SimpleDraweeView.class);
    target.receipt = Utils.findOptionalViewAsType(source, R.id.receipt, "field 'receipt'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationAdapter.GifViewHolder target = this.target;
    // A second call lands here and throws, so fields are never cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.time = null;
    target.image = null;
    target.receipt = null;
  }
}
