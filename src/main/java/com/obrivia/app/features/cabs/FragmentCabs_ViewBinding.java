/*
 * Binds the cab screen fragment's views and two click handlers by resource id, and releases them
 * again. The constructor looks up each required view under the given root and stores it in the
 * fragment's fields. It also wires the two wrapper views so a click calls the fragment's
 * sourceClick or destinationClick. unbind clears all of this and may run only once, after the
 * constructor.
 */
package com.obrivia.app.features.cabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCabs_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private FragmentCabs target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View sourceWrapperView;
  private View destinationWrapperView;

  @UiThread
  public FragmentCabs_ViewBinding(final FragmentCabs target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type, so a layout mismatch shows up at bind time.
    target.fromAddress = Utils.findRequiredViewAsType(source, R.id.from_address, "field 'fromAddress'", TextView.class);
    target.toAddress = Utils.findRequiredViewAsType(source, R.id.to_address, "field 'toAddress'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.parent, "field 'scrollView'", ScrollView.class);
    target.chatSwitcherView = Utils.findRequiredViewAsType(source, R.id.chat_color, "field 'chatSwitcherView'", RelativeLayout.class);
    target.overlay = Utils.findRequiredView(source, R.id.parent_overlay, "field 'overlay'");
    view = Utils.findRequiredView(source, R.id.source_wrapper, "method 'sourceClick'");
    sourceWrapperView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls sourceClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sourceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.destination_wrapper, "method 'destinationClick'");
    destinationWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.destinationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCabs target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromAddress = null;
    target.toAddress = null;
    target.scrollView = null;
    target.chatSwitcherView = null;
    target.overlay = null;

    // Removing the listeners releases the anonymous classes that capture the fragment, so the
    // views no longer keep it reachable.
    sourceWrapperView.setOnClickListener(null);
    sourceWrapperView = null;
    destinationWrapperView.setOnClickListener(null);
    destinationWrapperView = null;
  }
}
