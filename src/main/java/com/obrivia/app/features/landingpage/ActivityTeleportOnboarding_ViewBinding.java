/*
 * Binds the search EditText and the wrapper LinearLayout of ActivityTeleportOnboarding to its
 * fields, searching the window's decor view unless another root is given, and clears both fields
 * on unbind; a second unbind throws.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class ActivityTeleportOnboarding_ViewBinding implements Unbinder {
  private ActivityTeleportOnboarding target;

  @UiThread
  public ActivityTeleportOnboarding_ViewBinding(ActivityTeleportOnboarding target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityTeleportOnboarding_ViewBinding(ActivityTeleportOnboarding target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, naming the quoted field.
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.search_friends, "field 'editTextSearch'", EditText.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityTeleportOnboarding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextSearch = null;
    target.wrapper = null;
  }
}
