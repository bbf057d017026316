/*
 * Links the five card views of a deal view holder to their ids inside the item view, and sets them
 * back to null on unbind, which may be called only once.
 */
package com.obrivia.app.features.groupon.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentGrouponChat$GrouponViewHolder_ViewBinding implements Unbinder {
  private FragmentGrouponChat.GrouponViewHolder target;

  @UiThread
  public FragmentGrouponChat$GrouponViewHolder_ViewBinding(FragmentGrouponChat.GrouponViewHolder target,
      View source) {
    this.target = target;

    // dealWrapper and dealSend are kept as plain View, which is enough for the click listeners and
    // tag the adapter sets on them. The other three are checked and cast to ImageView or TextView.
    target.dealWrapper = Utils.findRequiredView(source, R.id.deal_wrapper, "field 'dealWrapper'");
    target.dealThumb = Utils.findRequiredViewAsType(source, R.id.deal_thumb, "field 'dealThumb'", ImageView.class);
    target.dealName = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'dealName'", TextView.class);
    target.dealDetail = Utils.findRequiredViewAsType(source, R.id.deal_detail, "field 'dealDetail'", TextView.class);
    target.dealSend = Utils.findRequiredView(source, R.id.deal_send, "field 'dealSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGrouponChat.GrouponViewHolder target = this.target;
    // Setting target to null before the fields makes a repeated call throw instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealWrapper = null;
    target.dealThumb = null;
    target.dealName = null;
    target.dealDetail = null;
    target.dealSend = null;
  }
}
