/*
 * Binds the teleport call screen's views to fields of TeleportCallingActivity and routes six of
 * them to click handlers. The constructor looks every view up by id and casts it where a field has
 * a narrower type. It keeps each clickable view in a ClickTarget field so that unbind can later
 * drop its listener. unbind sets every bound field and listener to null, and a second call throws.
 */
package com.obrivia.app.features.videocalling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.agora.ui.AGControlView;

public class TeleportCallingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks bindings that are already
   * released.
   */
  private TeleportCallingActivity target;

  /**
   * These are held only so that unbind can remove the click listeners these views were given.
   */
  private View removeFriendClickTarget;
  private View overlayClickTarget;
  private View captureClickTarget;
  private View switchCameraClickTarget;
  private View locationClickTarget;
  private View muteClickTarget;
  @UiThread
  public TeleportCallingActivity_ViewBinding(TeleportCallingActivity target) {
    // For an activity, views are looked up from the window's decor view, which holds the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeleportCallingActivity_ViewBinding(final TeleportCallingActivity target, View source) {
    this.target = target;

    // Required lookups fail at once if the id is missing or the view has another type, so every
    // field set this way is non-null until unbind.
    target.recyclerViewFilter = Utils.findRequiredViewAsType(source, R.id.recyclerView_filter, "field 'recyclerViewFilter'", RecyclerView.class);
    target.yourFaceBackground = Utils.findRequiredViewAsType(source, R.id.your_face_background, "field 'yourFaceBackground'", ImageView.class);
    target.yourFaceForeground = Utils.findRequiredViewAsType(source, R.id.your_face_foreground, "field 'yourFaceForeground'", ImageView.class);
    View view;
    // The description string names both the field and the handler, so a failed lookup reports what
    // needed the view.
    view = Utils.findRequiredView(source, R.id.remove_friend, "field 'removeFriend' and method 'removeFriendClicked'");
    // The view is found once as a plain View and then cast for the field, while the same view
    // object keeps the listener.
    target.removeFriend = Utils.castView(view, R.id.remove_friend, "field 'removeFriend'", ImageView.class);
    removeFriendClickTarget = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // is cleared, so a fast double tap calls removeFriendClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeFriendClicked();
      }
    });
    // There is no cast here, because the field takes the view as a plain View.
    target.connectStatusWrapper = Utils.findRequiredView(source, R.id.connect_status_wrapper, "field 'connectStatusWrapper'");
    target.yourFaceSequence = Utils.findRequiredViewAsType(source, R.id.your_face_sequence, "field 'yourFaceSequence'", ImageView.class);
    target.myFaceBackground = Utils.findRequiredViewAsType(source, R.id.my_face_background, "field 'myFaceBackground'", ImageView.class);
    target.myFaceForeground = Utils.findRequiredViewAsType(source, R.id.my_face_foreground, "field 'myFaceForeground'", ImageView.class);
    target.myFaceSequence = Utils.findRequiredViewAsType(source, R.id.my_face_sequence, "field 'myFaceSequence'", ImageView.class);
    target.contactImage = Utils.findRequiredViewAsType(source, R.id.contact_image, "field 'contactImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.yourFace = Utils.findRequiredViewAsType(source, R.id.your_face, "field 'yourFace'", FrameLayout.class);
    target.myFace = Utils.findRequiredViewAsType(source, R.id.my_face, "field 'myFace'", FrameLayout.class);
    // overlay and capture also stay plain Views, so a view of any type with these ids works.
    view = Utils.findRequiredView(source, R.id.animation_overlay, "field 'overlay' and method 'overlayClick'");
    target.overlay = view;
    overlayClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture, "field 'capture' and method 'captureImage'");
    target.capture = view;
    captureClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captureImage();
      }
    });
    // The switch_camera view is stored in the field named imageView, and its taps go to
    // switchCamera.
    view = Utils.findRequiredView(source, R.id.switch_camera, "field 'imageView' and method 'switchCamera'");
    target.imageView = Utils.castView(view, R.id.switch_camera, "field 'imageView'", ImageView.class);
    switchCameraClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootparent, "field 'rootLayout'", RelativeLayout.class);
    // The view with the add_friend id fills the flFreindsFragmentContainer field.
    target.flFreindsFragmentContainer = Utils.findRequiredViewAsType(source, R.id.add_friend, "field 'flFreindsFragmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_location_dot, "field 'locationDotMine' and method 'onGetLocationClick'");
    target.locationDotMine = Utils.castView(view, R.id.btn_location_dot, "field 'locationDotMine'", ImageView.class);
    locationClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'btnMute' and method 'onMuteClicked'");
    target.btnMute = Utils.castView(view, R.id.btn_mute, "field 'btnMute'", ImageView.class);
    muteClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteClicked();
      }
    });
    // This is the only optional lookup. If the layout has no videoView, the field is left null
    // instead of failing, so the activity must check it before use.
    target.videoView = Utils.findOptionalViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    // This lookup also checks that the view is an AGControlView.
    target.mControlView = Utils.findRequiredViewAsType(source, R.id.camera_control_view, "field 'mControlView'", AGControlView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeleportCallingActivity target = this.target;
    // Guards against unbinding twice, which would otherwise reach the already-null click targets
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops this binding's hold on the views while the activity object
    // may still be referenced.
    target.recyclerViewFilter = null;
    target.yourFaceBackground = null;
    target.yourFaceForeground = null;
    target.removeFriend = null;
    target.connectStatusWrapper = null;
    target.yourFaceSequence = null;
    target.myFaceBackground = null;
    target.myFaceForeground = null;
    target.myFaceSequence = null;
    target.contactImage = null;
    target.progressBar = null;
    target.contactName = null;
    target.yourFace = null;
    target.myFace = null;
    target.overlay = null;
    target.capture = null;
    target.imageView = null;
    target.rootLayout = null;
    target.flFreindsFragmentContainer = null;
    target.locationDotMine = null;
    target.btnMute = null;
    target.videoView = null;
    target.mControlView = null;

    // Listeners are removed as well, because each one holds the activity and would keep it
    // reachable through the view tree.
    removeFriendClickTarget.setOnClickListener(null);
    removeFriendClickTarget = null;
    overlayClickTarget.setOnClickListener(null);
    overlayClickTarget = null;
    captureClickTarget.setOnClickListener(null);
    captureClickTarget = null;
    switchCameraClickTarget.setOnClickListener(null);
    switchCameraClickTarget = null;
    locationClickTarget.setOnClickListener(null);
    locationClickTarget = null;
    muteClickTarget.setOnClickListener(null);
    muteClickTarget = null;
  }
}
