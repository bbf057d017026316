/*
 * Assigns the five deal card views of a FragmentVerticalSearch.GrouponViewHolder from its root
 * view by id and nulls them on unbind. It looks up the same ids as the coupon holder binding,
 * matching the deal card layout that both holders inflate.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentVerticalSearch$GrouponViewHolder_ViewBinding implements Unbinder {
  private FragmentVerticalSearch.GrouponViewHolder target;

  @UiThread
  public FragmentVerticalSearch$GrouponViewHolder_ViewBinding(
      FragmentVerticalSearch.GrouponViewHolder target, View source) {
    this.target = target;

    // A missing id makes findRequiredView throw, naming the field from the quoted description.
    target.dealWrapper = Utils.findRequiredView(source, R.id.deal_wrapper, "field 'dealWrapper'");
    target.dealThumb = Utils.findRequiredViewAsType(source, R.id.deal_thumb, "field 'dealThumb'", ImageView.class);
    target.dealName = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'dealName'", TextView.class);
    target.dealDetail = Utils.findRequiredViewAsType(source, R.id.deal_detail, "field 'dealDetail'", TextView.class);
    target.dealSend = Utils.findRequiredView(source, R.id.deal_send, "field 'dealSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVerticalSearch.GrouponViewHolder target = this.target;
    // unbind works once: the first call nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealWrapper = null;
    target.dealThumb = null;
    target.dealName = null;
    target.dealDetail = null;
    target.dealSend = null;
  }
}
