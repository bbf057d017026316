/*
 * Connects an ActivityBot to its views and routes taps on the send and back views to its
 * sendMessage and backButton methods. The constructor finds each view, in order, from one root
 * view and stores it on the activity. Unbind later nulls those fields and detaches both click
 * listeners, and it may run only once per instance.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class ActivityBot_ViewBinding implements Unbinder {
  private ActivityBot target;

  /**
   * Kept so unbind can remove the listener from the raw view after the activity's field has been
   * nulled.
   */
  private View viewSend;

  private View viewBackButton;

  @UiThread
  public ActivityBot_ViewBinding(ActivityBot target) {
    // Searches the window's decor view, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBot_ViewBinding(final ActivityBot target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'textViewTime'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Looked up as a plain View; the same object goes to the activity field and to viewSend for
    // unbind. A missing id throws with this description.
    view = Utils.findRequiredView(source, R.id.send, "field 'textButtonSend' and method 'sendMessage'");
    target.textButtonSend = view;
    viewSend = view;
    // The listener is debounced, so rapid repeated taps do not call sendMessage again before the
    // first tap has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMessage();
      }
    });
    // The send_wrapper id goes to the field named send, while the send id above goes to
    // textButtonSend.
    target.send = Utils.findRequiredView(source, R.id.send_wrapper, "field 'send'");
    target.recyclerOptions = Utils.findRequiredViewAsType(source, R.id.recycler_options, "field 'recyclerOptions'", RecyclerView.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title'", TextView.class);
    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'backButton'");
    target.backButton = view;
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBot target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.textViewTime = null;
    target.recyclerView = null;
    target.textButtonSend = null;
    target.send = null;
    target.recyclerOptions = null;
    target.bottomBar = null;
    target.title = null;
    target.shadow = null;
    target.backButton = null;

    // The anonymous listeners capture the final target, so a view left attached would keep the
    // activity reachable after unbind.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
