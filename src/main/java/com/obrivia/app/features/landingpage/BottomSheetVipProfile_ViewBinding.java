/*
 * Connects a BottomSheetVipProfile to the views under a source view and routes their clicks to its
 * handler methods. The constructor looks up each required view, which throws when the id is
 * absent. It stores five views in the target's fields and attaches a debouncing click listener to
 * six, keeping each of those six so unbind can detach it. unbind clears the target fields and
 * listeners and may run only once.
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

public class BottomSheetVipProfile_ViewBinding implements Unbinder {
  private BottomSheetVipProfile target;

  /**
   * Views held only so unbind can remove their listeners.
   */
  private View viewLlChat;
  private View viewLlVideo;
  private View viewLlAudio;
  private View viewTvFaq;
  private View viewLastUpload;
  private View viewLlTeleport;

  @UiThread
  public BottomSheetVipProfile_ViewBinding(final BottomSheetVipProfile target, View source) {
    this.target = target;

    View view;
    target.textViewTeleport = Utils.findRequiredViewAsType(source, R.id.tv_teleport, "field 'textViewTeleport'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'onViewClicked'");
    target.llChat = Utils.castView(view, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
    viewLlChat = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_video, "field 'llVideo' and method 'onViewClicked'");
    target.llVideo = Utils.castView(view, R.id.ll_video, "field 'llVideo'", LinearLayout.class);
    viewLlVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_audio, "field 'llAudio' and method 'onViewClicked'");
    target.llAudio = Utils.castView(view, R.id.ll_audio, "field 'llAudio'", LinearLayout.class);
    viewLlAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_faq, "field 'tvFaq' and method 'onViewClicked'");
    target.tvFaq = Utils.castView(view, R.id.tv_faq, "field 'tvFaq'", TextViewVegur.class);
    viewTvFaq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This view calls the no-argument overload of onViewClicked, unlike the row views.
        target.onViewClicked();
      }
    });
    // last_upload and ll_teleport get a listener but no target field.
    view = Utils.findRequiredView(source, R.id.last_upload, "method 'openLastUpload'");
    viewLastUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openLastUpload();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_teleport, "method 'onViewClicked'");
    viewLlTeleport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetVipProfile target = this.target;
    // A second unbind finds target null and throws, so the bindings are released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTeleport = null;
    target.llChat = null;
    target.llVideo = null;
    target.llAudio = null;
    target.tvFaq = null;

    // Listeners are removed so the views stop calling into the target after unbinding.
    viewLlChat.setOnClickListener(null);
    viewLlChat = null;
    viewLlVideo.setOnClickListener(null);
    viewLlVideo = null;
    viewLlAudio.setOnClickListener(null);
    viewLlAudio = null;
    viewTvFaq.setOnClickListener(null);
    viewTvFaq = null;
    viewLastUpload.setOnClickListener(null);
    viewLastUpload = null;
    viewLlTeleport.setOnClickListener(null);
    viewLlTeleport = null;
  }
}
