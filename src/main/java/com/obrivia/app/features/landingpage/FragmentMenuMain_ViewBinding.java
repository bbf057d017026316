/*
 * Connects seven LinearLayout rows in a FragmentMenuMain layout to the fragment's fields and sends
 * a tap on any of them to the fragment's single onViewClicked handler. The constructor finds each
 * required view in source, casts it, stores it on the fragment, keeps its own reference to it and
 * attaches a debouncing click listener. unbind undoes this by clearing the fragment's fields and
 * then removing every listener. Each binding is built once per inflated view, and unbind may be
 * called only once on it.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentMenuMain_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private FragmentMenuMain target;

  /**
   * Private copies of the clickable views, so unbind can still detach listeners after the
   * fragment's fields have been cleared.
   */
  private View chatClick;
  private View groupClick;
  private View secretClick;
  private View usernameClick;
  private View inviteClick;
  private View logsClick;
  private View discoverClick;

  @UiThread
  public FragmentMenuMain_ViewBinding(final FragmentMenuMain target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and this text names the field
    // and method in the error message.
    view = Utils.findRequiredView(source, R.id.chat, "field 'chat' and method 'onViewClicked'");
    target.chat = Utils.castView(view, R.id.chat, "field 'chat'", LinearLayout.class);
    chatClick = view;
    // The debouncing listener ignores a repeat tap that arrives before the current click has been
    // handled, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All seven rows share this handler, so onViewClicked has to tell them apart by
        // clickedView's id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.group, "field 'group' and method 'onViewClicked'");
    target.group = Utils.castView(view, R.id.group, "field 'group'", LinearLayout.class);
    groupClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.secret, "field 'secret' and method 'onViewClicked'");
    target.secret = Utils.castView(view, R.id.secret, "field 'secret'", LinearLayout.class);
    secretClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "field 'username' and method 'onViewClicked'");
    target.username = Utils.castView(view, R.id.username, "field 'username'", LinearLayout.class);
    usernameClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite, "field 'invite' and method 'onViewClicked'");
    target.invite = Utils.castView(view, R.id.invite, "field 'invite'", LinearLayout.class);
    inviteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.logs, "field 'logs' and method 'onViewClicked'");
    target.logs = Utils.castView(view, R.id.logs, "field 'logs'", LinearLayout.class);
    logsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.discover, "field 'discover' and method 'onViewClicked'");
    target.discover = Utils.castView(view, R.id.discover, "field 'discover'", LinearLayout.class);
    discoverClick = view;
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
    FragmentMenuMain target = this.target;
    // A second unbind fails here instead of working on views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat = null;
    target.group = null;
    target.secret = null;
    target.username = null;
    target.invite = null;
    target.logs = null;
    target.discover = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it reachable after unbinding.
    chatClick.setOnClickListener(null);
    chatClick = null;
    groupClick.setOnClickListener(null);
    groupClick = null;
    secretClick.setOnClickListener(null);
    secretClick = null;
    usernameClick.setOnClickListener(null);
    usernameClick = null;
    inviteClick.setOnClickListener(null);
    inviteClick = null;
    logsClick.setOnClickListener(null);
    logsClick = null;
    discoverClick.setOnClickListener(null);
    discoverClick = null;
  }
}
