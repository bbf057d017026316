/*
 * Looks up the toolbar, the location text and the title wrapper inside the source view and assigns
 * them to the activity's fields, and unbind sets those fields back to null. The one-argument
 * constructor searches the activity window's decor view.
 */
package com.obrivia.app.features.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class ActivityDiscover_ViewBinding implements Unbinder {
  private ActivityDiscover target;

  @UiThread
  public ActivityDiscover_ViewBinding(ActivityDiscover target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDiscover_ViewBinding(ActivityDiscover target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationOrOther = Utils.findRequiredViewAsType(source, R.id.txt_location_other, "field 'locationOrOther'", TextView.class);
    target.titleWrapper = Utils.findRequiredView(source, R.id.title_wrapper, "field 'titleWrapper'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDiscover target = this.target;
    // Because target is cleared on the first unbind, a second call throws here, so each binding
    // can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.locationOrOther = null;
    target.titleWrapper = null;
  }
}
