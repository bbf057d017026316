/*
 * Finds the six views of the username search layout by id and assigns them, with their expected
 * types, to the fields of FragmentMenuSearchUsername. It installs no listeners, since the fragment
 * sets its own search listener. unbind clears those fields exactly once.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.widget.EditTextVegur;
import com.obrivia.app.widget.TextViewVegur;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentMenuSearchUsername_ViewBinding implements Unbinder {
  private FragmentMenuSearchUsername target;

  @UiThread
  public FragmentMenuSearchUsername_ViewBinding(FragmentMenuSearchUsername target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has a different type, so a layout mismatch shows up when the fragment is bound.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.contactUsername = Utils.findRequiredViewAsType(source, R.id.contact_username, "field 'contactUsername'", TextViewVegur.class);
    target.cardContact = Utils.findRequiredViewAsType(source, R.id.card_contact, "field 'cardContact'", RelativeLayout.class);
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.edittext_search, "field 'editTextSearch'", EditTextVegur.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressView.class);
    target.textViewNoResultFound = Utils.findRequiredViewAsType(source, R.id.textView_no_result_found, "field 'textViewNoResultFound'", TextViewVegur.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMenuSearchUsername target = this.target;
    // A second unbind fails here, which shows up a duplicate call from the fragment's lifecycle.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.contactUsername = null;
    target.cardContact = null;
    target.editTextSearch = null;
    target.progressBar = null;
    target.textViewNoResultFound = null;
  }
}
