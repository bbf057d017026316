/*
 * Looks up the views of AudioConferenceCallingActivity's layout by id, stores them in the
 * activity's fields, and routes taps on the mute, speaker, disconnect and add-user buttons to the
 * activity's one onViewClicked(View) handler, which must tell them apart by the view it receives.
 * Construction does all the binding at once, so the layout has to be in place first. unbind()
 * reverses it: it nulls every bound field and detaches the four click listeners, and it may run
 * only once per binding.
 */
package com.obrivia.app.features.audiocalling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.Chronometer;
import com.obrivia.app.widget.TextViewVegur;

public class AudioConferenceCallingActivity_ViewBinding implements Unbinder {
  private AudioConferenceCallingActivity target;

  /**
   * Kept so unbind can still reach this button and clear its listener after the target's
   * imagebuttonMyMute field has been nulled.
   */
  private View myMuteView;

  private View speakerView;

  private View disconnectView;

  private View addUserView;

  @UiThread
  public AudioConferenceCallingActivity_ViewBinding(AudioConferenceCallingActivity target) {
    // Searches from the window's decor view, so the activity must already have called
    // setContentView, or every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioConferenceCallingActivity_ViewBinding(final AudioConferenceCallingActivity target,
      View source) {
    this.target = target;

    View view;
    // When the id is absent from source, findRequiredViewAsType throws IllegalStateException
    // naming the quoted field. castView fails the same way on a type mismatch. The quoted text
    // only feeds those error messages.
    target.simpleChronometer = Utils.findRequiredViewAsType(source, R.id.simpleChronometer, "field 'simpleChronometer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_my_mute, "field 'imagebuttonMyMute' and method 'onViewClicked'");
    target.imagebuttonMyMute = Utils.castView(view, R.id.imagebutton_my_mute, "field 'imagebuttonMyMute'", ImageView.class);
    myMuteView = view;
    // After one click, the debouncing listener ignores further clicks on any debounced view until
    // the main thread runs the re-enable it posts, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_speaker, "field 'imagebuttonSpeaker' and method 'onViewClicked'");
    target.imagebuttonSpeaker = Utils.castView(view, R.id.imagebutton_speaker, "field 'imagebuttonSpeaker'", ImageView.class);
    speakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_disconnect, "field 'imagebuttonDisconnect' and method 'onViewClicked'");
    target.imagebuttonDisconnect = Utils.castView(view, R.id.imagebutton_disconnect, "field 'imagebuttonDisconnect'", ImageView.class);
    disconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.topPanel = Utils.findRequiredViewAsType(source, R.id.top_panel, "field 'topPanel'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_add_user, "field 'imagebuttonAddUser' and method 'onViewClicked'");
    target.imagebuttonAddUser = Utils.castView(view, R.id.imagebutton_add_user, "field 'imagebuttonAddUser'", ImageView.class);
    addUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // All seven face frames are required, so a layout missing any one of them makes construction
    // throw.
    target.face1 = Utils.findRequiredViewAsType(source, R.id.face1, "field 'face1'", FrameLayout.class);
    target.face2 = Utils.findRequiredViewAsType(source, R.id.face2, "field 'face2'", FrameLayout.class);
    target.face3 = Utils.findRequiredViewAsType(source, R.id.face3, "field 'face3'", FrameLayout.class);
    target.face4 = Utils.findRequiredViewAsType(source, R.id.face4, "field 'face4'", FrameLayout.class);
    target.face5 = Utils.findRequiredViewAsType(source, R.id.face5, "field 'face5'", FrameLayout.class);
    target.face6 = Utils.findRequiredViewAsType(source, R.id.face6, "field 'face6'", FrameLayout.class);
    target.face7 = Utils.findRequiredViewAsType(source, R.id.face7, "field 'face7'", FrameLayout.class);
    target.subLayoutWrapper = Utils.findRequiredViewAsType(source, R.id.sub_layout_wrapper, "field 'subLayoutWrapper'", RelativeLayout.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", TextViewVegur.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioConferenceCallingActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleChronometer = null;
    target.imagebuttonMyMute = null;
    target.imagebuttonSpeaker = null;
    target.imagebuttonDisconnect = null;
    target.topPanel = null;
    target.imagebuttonAddUser = null;
    target.face1 = null;
    target.face2 = null;
    target.face3 = null;
    target.face4 = null;
    target.face5 = null;
    target.face6 = null;
    target.face7 = null;
    target.subLayoutWrapper = null;
    target.timer = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer keep the activity reachable.
    myMuteView.setOnClickListener(null);
    myMuteView = null;
    speakerView.setOnClickListener(null);
    speakerView = null;
    disconnectView.setOnClickListener(null);
    disconnectView = null;
    addUserView.setOnClickListener(null);
    addUserView = null;
  }
}
