/*
 * Looks up the contacts switch in a fragment's view, stores it on the fragment, and clears that
 * reference on unbind, which may run only once.
 */
package com.obrivia.app.features.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentContacts_ViewBinding implements Unbinder {
  private FragmentContacts target;

  @UiThread
  public FragmentContacts_ViewBinding(FragmentContacts target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view there is not a SwitchCompat.
    target.contactsSwitch = Utils.findRequiredViewAsType(source, R.id.contacts_switch, "field 'contactsSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentContacts target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsSwitch = null;
  }
}
