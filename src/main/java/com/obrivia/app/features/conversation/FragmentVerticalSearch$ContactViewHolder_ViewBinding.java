/*
 * Assigns the five views of a FragmentVerticalSearch.ContactViewHolder card from its root view by
 * id, and clears them again on unbind. The constructor fills the fields; unbind empties them and
 * may run only once.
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

public class FragmentVerticalSearch$ContactViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already released.
   */
  private FragmentVerticalSearch.ContactViewHolder target;

  @UiThread
  public FragmentVerticalSearch$ContactViewHolder_ViewBinding(
      FragmentVerticalSearch.ContactViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws an exception naming the quoted field when source lacks the id, so
    // the card layout must contain all five ids.
    target.contactWrapper = Utils.findRequiredView(source, R.id.contact_wrapper, "field 'contactWrapper'");
    target.contactThumb = Utils.findRequiredViewAsType(source, R.id.contact_thumb, "field 'contactThumb'", ImageView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.contactPhone = Utils.findRequiredViewAsType(source, R.id.contact_phone, "field 'contactPhone'", TextView.class);
    target.contactSend = Utils.findRequiredView(source, R.id.contact_send, "field 'contactSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVerticalSearch.ContactViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactWrapper = null;
    target.contactThumb = null;
    target.contactName = null;
    target.contactPhone = null;
    target.contactSend = null;
  }
}
