/*
 * Binds the fragment's annotated views and click handlers to a given layout and releases them on
 * unbind. The constructor looks up each required view, assigns the typed fields on the fragment
 * and attaches debouncing click listeners that forward to onViewClicked or openLastUpload. unbind
 * nulls those fields, detaches each listener and fails if called a second time.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

/**
 * ButterKnife ViewBinding of views used by {@link FragmentDetailedProfile}.
 */
public class FragmentDetailedProfile_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind is detected.
   */
  private FragmentDetailedProfile target;

  /**
   * Each clickable view is kept so unbind can remove its listener after the fragment's fields are
   * nulled.
   */
  private View view2131822586;
  private View view2131822583;
  private View view2131822584;
  private View view2131822585;
  private View view2131822580;

  @UiThread public FragmentDetailedProfile_ViewBinding(final FragmentDetailedProfile target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed variants throw when the id is missing from the layout, using
    // the quoted description to name the field or method.
    target.tvTeleport = Utils.findRequiredViewAsType(source, R.id.tv_teleport, "field 'tvTeleport'", TextViewVegur.class);
    view = Utils.findRequiredView(source, R.id.ll_teleport, "field 'llTeleport' and method 'onViewClicked'");
    target.llTeleport = Utils.castView(view, R.id.ll_teleport, "field 'llTeleport'", LinearLayout.class);
    view2131822586 = view;
    // All four contact containers forward to onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'onViewClicked'");
    target.llChat = Utils.castView(view, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
    view2131822583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_video, "field 'llVideo' and method 'onViewClicked'");
    target.llVideo = Utils.castView(view, R.id.ll_video, "field 'llVideo'", LinearLayout.class);
    view2131822584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_audio, "field 'llAudio' and method 'onViewClicked'");
    target.llAudio = Utils.castView(view, R.id.ll_audio, "field 'llAudio'", LinearLayout.class);
    view2131822585 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tvTag'", TextView.class);
    // last_upload gets only a click listener; the fragment has no bound field for it.
    view = Utils.findRequiredView(source, R.id.last_upload, "method 'openLastUpload'");
    view2131822580 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openLastUpload();
      }
    });
  }

  @CallSuper @Override public void unbind() {
    FragmentDetailedProfile target = this.target;
    // Throws on a second call, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTeleport = null;
    target.llTeleport = null;
    target.llChat = null;
    target.llVideo = null;
    target.llAudio = null;
    target.tvTag = null;

    view2131822586.setOnClickListener(null);
    view2131822586 = null;
    view2131822583.setOnClickListener(null);
    view2131822583 = null;
    view2131822584.setOnClickListener(null);
    view2131822584 = null;
    view2131822585.setOnClickListener(null);
    view2131822585 = null;
    view2131822580.setOnClickListener(null);
    view2131822580 = null;
  }
}
