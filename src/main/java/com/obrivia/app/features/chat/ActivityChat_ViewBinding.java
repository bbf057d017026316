package com.obrivia.app.features.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

/**
 * Binds the ongoing-call bar of ActivityChat; a tap on it returns to the running call.
 */
public class ActivityChat_ViewBinding implements Unbinder {
  private ActivityChat target;

  private View viewTextViewCallBar;

  @UiThread
  public ActivityChat_ViewBinding(ActivityChat target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityChat_ViewBinding(final ActivityChat target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.textView_call_bar, "field 'textViewCallBar' and method 'onCallBarClick'");
    target.textViewCallBar = Utils.castView(view, R.id.textView_call_bar, "field 'textViewCallBar'", TextViewVegur.class);
    viewTextViewCallBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallBarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityChat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewCallBar = null;

    viewTextViewCallBar.setOnClickListener(null);
    viewTextViewCallBar = null;
  }
}
