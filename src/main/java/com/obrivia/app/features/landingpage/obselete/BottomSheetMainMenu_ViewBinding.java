/*
 * Wires the menu layout to BottomSheetMainMenu. The constructor looks up each of the seven rows by
 * id, stores it in the fragment's field, keeps the view and gives it a click listener that
 * forwards to onViewClicked. unbind reverses this by nulling the fragment's fields, removing every
 * listener and dropping the kept views; a second call throws because target is already null.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class BottomSheetMainMenu_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so a null value marks the bindings as cleared.
   */
  private BottomSheetMainMenu target;

  /**
   * Kept apart from the target's fields so that unbind can still remove the listeners after
   * clearing those fields.
   */
  private View chatView;
  private View groupView;
  private View secretView;
  private View usernameView;
  private View inviteView;
  private View logsView;
  private View discoverView;

  @UiThread
  public BottomSheetMainMenu_ViewBinding(final BottomSheetMainMenu target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is absent from the layout, and
    // castView throws if the view is not a LinearLayout, so a layout mismatch fails when binding
    // rather than at the first click.
    view = Utils.findRequiredView(source, R.id.chat, "field 'chat' and method 'onViewClicked'");
    target.chat = Utils.castView(view, R.id.chat, "field 'chat'", LinearLayout.class);
    chatView = view;
    // DebouncingOnClickListener ignores clicks that arrive while a previous debounced click is
    // still being processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The remaining rows follow the same find, cast, store and listen pattern, and all of them
    // share onViewClicked, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.group, "field 'group' and method 'onViewClicked'");
    target.group = Utils.castView(view, R.id.group, "field 'group'", LinearLayout.class);
    groupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.secret, "field 'secret' and method 'onViewClicked'");
    target.secret = Utils.castView(view, R.id.secret, "field 'secret'", LinearLayout.class);
    secretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "field 'username' and method 'onViewClicked'");
    target.username = Utils.castView(view, R.id.username, "field 'username'", LinearLayout.class);
    usernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite, "field 'invite' and method 'onViewClicked'");
    target.invite = Utils.castView(view, R.id.invite, "field 'invite'", LinearLayout.class);
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.logs, "field 'logs' and method 'onViewClicked'");
    target.logs = Utils.castView(view, R.id.logs, "field 'logs'", LinearLayout.class);
    logsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.discover, "field 'discover' and method 'onViewClicked'");
    target.discover = Utils.castView(view, R.id.discover, "field 'discover'", LinearLayout.class);
    discoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetMainMenu target = this.target;
    // target is cleared before anything else, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat = null;
    target.group = null;
    target.secret = null;
    target.username = null;
    target.invite = null;
    target.logs = null;
    target.discover = null;

    // Removing the listeners stops the views from holding a reference back to the fragment.
    chatView.setOnClickListener(null);
    chatView = null;
    groupView.setOnClickListener(null);
    groupView = null;
    secretView.setOnClickListener(null);
    secretView = null;
    usernameView.setOnClickListener(null);
    usernameView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    logsView.setOnClickListener(null);
    logsView = null;
    discoverView.setOnClickListener(null);
    discoverView = null;
  }
}
