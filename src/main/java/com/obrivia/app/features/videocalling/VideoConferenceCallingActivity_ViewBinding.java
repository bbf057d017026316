/*
 * Finds the activity's face tiles, timer text, camera control view and call buttons under one root
 * view and writes them into the activity's fields. Four buttons also get click listeners that call
 * the matching activity method, and those views are kept here so unbind() can detach the
 * listeners. unbind() must be called only once: it nulls every bound field on the activity and
 * then clears the listeners. Lookups happen in the constructor, so the layout must already be set
 * when it runs.
 */
package com.obrivia.app.features.videocalling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.agora.ui.AGControlView;

/**
 * Binds the seven face tiles, the timer, the camera controls and the call buttons of
 * VideoConferenceCallingActivity, and sends their clicks to the activity.
 */
public class VideoConferenceCallingActivity_ViewBinding implements Unbinder {
  private VideoConferenceCallingActivity target;

  /**
   * These keep the clickable views so unbind() can remove the listeners, which capture the
   * activity, even for the camera button that has no activity field.
   */
  private View viewBtnSwitchCamera;
  private View viewImagebuttonMyAudio;
  private View viewImagebuttonDisconnect;
  private View viewImagebuttonSpeaker;

  @UiThread
  public VideoConferenceCallingActivity_ViewBinding(VideoConferenceCallingActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's whole layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoConferenceCallingActivity_ViewBinding(final VideoConferenceCallingActivity target, View source) {
    this.target = target;

    View view;
    target.addUser = Utils.findRequiredViewAsType(source, R.id.btn_add_user, "field 'addUser'", ImageView.class);
    target.face1 = Utils.findRequiredViewAsType(source, R.id.face1, "field 'face1'", FrameLayout.class);
    target.face2 = Utils.findRequiredViewAsType(source, R.id.face2, "field 'face2'", FrameLayout.class);
    target.face3 = Utils.findRequiredViewAsType(source, R.id.face3, "field 'face3'", FrameLayout.class);
    target.face4 = Utils.findRequiredViewAsType(source, R.id.face4, "field 'face4'", FrameLayout.class);
    target.face5 = Utils.findRequiredViewAsType(source, R.id.face5, "field 'face5'", FrameLayout.class);
    target.face6 = Utils.findRequiredViewAsType(source, R.id.face6, "field 'face6'", FrameLayout.class);
    target.face7 = Utils.findRequiredViewAsType(source, R.id.face7, "field 'face7'", FrameLayout.class);
    target.simpleChronometer = Utils.findRequiredViewAsType(source, R.id.simpleChronometer, "field 'simpleChronometer'", TextView.class);
    target.mControlView = Utils.findRequiredViewAsType(source, R.id.camera_control_view, "field 'mControlView'", AGControlView.class);
    // A single lookup serves both the field and the listener; the description string names both,
    // so a missing view reports what depended on it.
    view = Utils.findRequiredView(source, R.id.imagebutton_speaker, "field 'imageButtonSpeaker' and method 'onSpeakerClick'");
    target.imageButtonSpeaker = Utils.castView(view, R.id.imagebutton_speaker, "field 'imageButtonSpeaker'", ImageView.class);
    viewImagebuttonSpeaker = view;
    // The debouncing listener drops a quick repeat click until the first one has been handled, so
    // a double tap calls onSpeakerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_my_audio, "field 'imageButtonMyAudio' and method 'onMyAudioClick'");
    target.imageButtonMyAudio = Utils.castView(view, R.id.imagebutton_my_audio, "field 'imageButtonMyAudio'", ImageView.class);
    viewImagebuttonMyAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyAudioClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_disconnect, "field 'imageButtonDisconnect' and method 'onImageButtonDisconnect'");
    target.imageButtonDisconnect = Utils.castView(view, R.id.imagebutton_disconnect, "field 'imageButtonDisconnect'", ImageView.class);
    viewImagebuttonDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageButtonDisconnect();
      }
    });
    // The switch-camera button is bound only for its click, not stored on the activity, so only
    // viewBtnSwitchCamera holds it.
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "method 'onCameraSwitchClick'");
    viewBtnSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraSwitchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoConferenceCallingActivity target = this.target;
    // A second unbind() fails here, because the line below has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so that even if a later step throws, a repeat call still
    // fails fast.
    this.target = null;

    target.addUser = null;
    target.face1 = null;
    target.face2 = null;
    target.face3 = null;
    target.face4 = null;
    target.face5 = null;
    target.face6 = null;
    target.face7 = null;
    target.simpleChronometer = null;
    target.mControlView = null;
    target.imageButtonSpeaker = null;
    target.imageButtonMyAudio = null;
    target.imageButtonDisconnect = null;

    // Removing the listeners lets the views stop holding the anonymous listeners, which keep a
    // reference to the activity.
    viewBtnSwitchCamera.setOnClickListener(null);
    viewBtnSwitchCamera = null;
    viewImagebuttonMyAudio.setOnClickListener(null);
    viewImagebuttonMyAudio = null;
    viewImagebuttonDisconnect.setOnClickListener(null);
    viewImagebuttonDisconnect = null;
    viewImagebuttonSpeaker.setOnClickListener(null);
    viewImagebuttonSpeaker = null;
  }
}
