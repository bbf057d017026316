/*
 * Connects an ActivityConversation to the views of its window. The constructor looks up each id
 * from one root view and stores the view in the matching activity field. It also attaches
 * debounced click listeners that call ten activity methods. The views that have listeners are kept
 * in this object's own fields, so unbind can null every activity field and then detach each
 * listener. Unbind may run only once. Between construction and unbind the activity's fields point
 * at live views, and after unbind they are null.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.CustomViewFlipper;
import com.obrivia.app.widget.TextViewVegur;

public class ActivityConversation_ViewBinding implements Unbinder {
  private ActivityConversation target;

  /**
   * One field per view that gets a click listener. Unbind uses these to detach the listeners,
   * because the matching activity fields are nulled first and some of them hold the same view cast
   * to a narrower type.
   */
  private View viewBack;

  private View viewDummyButton;

  private View viewCartoon;

  private View viewEmoji;

  private View viewImage;

  private View viewGif;

  private View viewSearch;

  private View viewSend;

  private View viewTitle;

  private View viewBackButton;

  @UiThread
  public ActivityConversation_ViewBinding(ActivityConversation target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's layout can be
    // resolved.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityConversation_ViewBinding(final ActivityConversation target, View source) {
    this.target = target;

    View view;
    // The back view is stored untyped, and a debounced tap on it calls backPress.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'backPress'");
    target.back = view;
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPress();
      }
    });
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.editTextWrapper = Utils.findRequiredView(source, R.id.editText_wrapper, "field 'editTextWrapper'");
    // findRequiredView and then castView: the raw View keeps the listener reference while the
    // field gets the Button type. castView throws if the view at dummy_button is not a Button.
    view = Utils.findRequiredView(source, R.id.dummy_button, "field 'dummyButton' and method 'expandHorizontal'");
    target.dummyButton = Utils.castView(view, R.id.dummy_button, "field 'dummyButton'", Button.class);
    viewDummyButton = view;
    // A tap on the dummy button calls expandHorizontal; rapid repeated taps are dropped by the
    // debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expandHorizontal();
      }
    });
    // The same find, cast and listen pattern repeats for four ImageButtons: cartoon calls
    // stickerPress, emoji calls emojiPress, image calls attach, and gif calls gif.
    view = Utils.findRequiredView(source, R.id.cartoon, "field 'cartoon' and method 'stickerPress'");
    target.cartoon = Utils.castView(view, R.id.cartoon, "field 'cartoon'", ImageButton.class);
    viewCartoon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stickerPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.emoji, "field 'emoji' and method 'emojiPress'");
    target.emoji = Utils.castView(view, R.id.emoji, "field 'emoji'", ImageButton.class);
    viewEmoji = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emojiPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'attach'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageButton.class);
    viewImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.attach();
      }
    });
    view = Utils.findRequiredView(source, R.id.gif, "field 'gif' and method 'gif'");
    target.gif = Utils.castView(view, R.id.gif, "field 'gif'", ImageButton.class);
    viewGif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gif();
      }
    });
    // The search id is stored in the field discover and its tap calls discover.
    view = Utils.findRequiredView(source, R.id.search, "field 'discover' and method 'discover'");
    target.discover = Utils.castView(view, R.id.search, "field 'discover'", ImageButton.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.discover();
      }
    });
    // These wrappers and containers get no listener, so unbind only has to null their fields.
    target.sendWrapper = Utils.findRequiredView(source, R.id.send_wrapper, "field 'sendWrapper'");
    target.inputFragment = Utils.findRequiredView(source, R.id.input_fragment, "field 'inputFragment'");
    target.imagePreviewWrapper = Utils.findRequiredViewAsType(source, R.id.preview_image_wrapper, "field 'imagePreviewWrapper'", RelativeLayout.class);
    target.typing = Utils.findRequiredView(source, R.id.typing, "field 'typing'");
    target.typingLine1 = Utils.findRequiredView(source, R.id.typing_line_1, "field 'typingLine1'");
    target.typingLine2 = Utils.findRequiredView(source, R.id.typing_line_2, "field 'typingLine2'");
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'textViewTime'", TextView.class);
    target.blockInput = Utils.findRequiredViewAsType(source, R.id.block_input, "field 'blockInput'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The send id is held untyped in textButtonSend, and a tap calls sendMessage.
    view = Utils.findRequiredView(source, R.id.send, "field 'textButtonSend' and method 'sendMessage'");
    target.textButtonSend = view;
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMessage();
      }
    });
    // imageButtonMic, blockButton and chatButton are bound as plain Views, and this class attaches
    // no click listener to them.
    target.imageButtonMic = Utils.findRequiredView(source, R.id.mic, "field 'imageButtonMic'");
    target.linearLayoutBlock = Utils.findRequiredView(source, R.id.block_linear_layout, "field 'linearLayoutBlock'");
    target.blockButton = Utils.findRequiredView(source, R.id.block_button, "field 'blockButton'");
    target.chatButton = Utils.findRequiredView(source, R.id.start_chat_button, "field 'chatButton'");
    target.textViewRecordTime = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'textViewRecordTime'", TextView.class);
    // Must be a CustomViewFlipper; any other view type at this id fails the type check.
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", CustomViewFlipper.class);
    // Eight option groups follow (normal, alien, stadium, robot, balloon, pace, fish, accelerate),
    // each a wrapper View, an ImageView and a TextView whose ids share a stem. None of them gets a
    // listener here.
    target.viewWrapperNormal = Utils.findRequiredView(source, R.id.normal_wrapper, "field 'viewWrapperNormal'");
    target.imageButtonNormal = Utils.findRequiredViewAsType(source, R.id.normal, "field 'imageButtonNormal'", ImageView.class);
    target.textViewNormal = Utils.findRequiredViewAsType(source, R.id.normal_text, "field 'textViewNormal'", TextView.class);
    target.viewWrapperAlien = Utils.findRequiredView(source, R.id.alien_wrapper, "field 'viewWrapperAlien'");
    target.imageButtonAlien = Utils.findRequiredViewAsType(source, R.id.alien, "field 'imageButtonAlien'", ImageView.class);
    target.textViewAlien = Utils.findRequiredViewAsType(source, R.id.alien_text, "field 'textViewAlien'", TextView.class);
    target.viewWrapperStadium = Utils.findRequiredView(source, R.id.stadium_wrapper, "field 'viewWrapperStadium'");
    target.imageButtonStadium = Utils.findRequiredViewAsType(source, R.id.stadium, "field 'imageButtonStadium'", ImageView.class);
    target.textViewStadium = Utils.findRequiredViewAsType(source, R.id.stadium_text, "field 'textViewStadium'", TextView.class);
    target.viewWrapperRobot = Utils.findRequiredView(source, R.id.robot_wrapper, "field 'viewWrapperRobot'");
    target.imageButtonRobot = Utils.findRequiredViewAsType(source, R.id.robot, "field 'imageButtonRobot'", ImageView.class);
    target.textViewRobot = Utils.findRequiredViewAsType(source, R.id.robot_text, "field 'textViewRobot'", TextView.class);
    target.viewWrapperBalloon = Utils.findRequiredView(source, R.id.balloon_wrapper, "field 'viewWrapperBalloon'");
    target.imageButtonBalloon = Utils.findRequiredViewAsType(source, R.id.balloon, "field 'imageButtonBalloon'", ImageView.class);
    target.textViewBalloon = Utils.findRequiredViewAsType(source, R.id.balloon_text, "field 'textViewBalloon'", TextView.class);
    target.viewWrapperPace = Utils.findRequiredView(source, R.id.pace_wrapper, "field 'viewWrapperPace'");
    target.imageButtonPace = Utils.findRequiredViewAsType(source, R.id.pace, "field 'imageButtonPace'", ImageView.class);
    target.textViewPace = Utils.findRequiredViewAsType(source, R.id.pace_text, "field 'textViewPace'", TextView.class);
    target.viewWrapperFish = Utils.findRequiredView(source, R.id.fish_wrapper, "field 'viewWrapperFish'");
    target.imageButtonFish = Utils.findRequiredViewAsType(source, R.id.fish, "field 'imageButtonFish'", ImageView.class);
    target.textViewFish = Utils.findRequiredViewAsType(source, R.id.fish_text, "field 'textViewFish'", TextView.class);
    target.viewWrapperAccelerate = Utils.findRequiredView(source, R.id.accelerate_wrapper, "field 'viewWrapperAccelerate'");
    target.imageButtonAccelerate = Utils.findRequiredViewAsType(source, R.id.accelerate, "field 'imageButtonAccelerate'", ImageView.class);
    target.textViewAccelerate = Utils.findRequiredViewAsType(source, R.id.accelerate_text, "field 'textViewAccelerate'", TextView.class);
    // Despite its name, imageButtonSend is typed ImageView and comes from imageview_send, a
    // different view from textButtonSend at the send id.
    target.imageViewCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'imageViewCancel'", ImageView.class);
    target.imageButtonSend = Utils.findRequiredViewAsType(source, R.id.imageview_send, "field 'imageButtonSend'", ImageView.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_view, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    // progressBarAudio is typed RelativeLayout, so the view at progress_bar_audio must be a
    // RelativeLayout or a subclass.
    target.progressBarAudio = Utils.findRequiredViewAsType(source, R.id.progress_bar_audio, "field 'progressBarAudio'", RelativeLayout.class);
    target.inputPanel = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'inputPanel'", LinearLayout.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    // A tap on the title calls profile; castView requires a TextView at title1.
    view = Utils.findRequiredView(source, R.id.title1, "field 'title' and method 'profile'");
    target.title = Utils.castView(view, R.id.title1, "field 'title'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.profile();
      }
    });
    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    // A second back control, separate from the back id above: a tap here calls backButon, not
    // backPress.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'backButon'");
    target.backButton = view;
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButon();
      }
    });
    // The call and video buttons are bound as plain Views with no listener from this class.
    target.callButton = Utils.findRequiredView(source, R.id.call_button, "field 'callButton'");
    target.videoButton = Utils.findRequiredView(source, R.id.video_button, "field 'videoButton'");
    target.relativeLayoutCallBar = Utils.findRequiredViewAsType(source, R.id.call_bar, "field 'relativeLayoutCallBar'", RelativeLayout.class);
    // Requires the TextViewVegur type, so a plain TextView at textView_call_bar would fail the
    // type check.
    target.textViewCallBar = Utils.findRequiredViewAsType(source, R.id.textView_call_bar, "field 'textViewCallBar'", TextViewVegur.class);
    target.teleportButton = Utils.findRequiredView(source, R.id.teleport, "field 'teleportButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityConversation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read null, so code in the activity must not use them
    // past unbind.
    target.back = null;
    target.editText = null;
    target.editTextWrapper = null;
    target.dummyButton = null;
    target.cartoon = null;
    target.emoji = null;
    target.image = null;
    target.gif = null;
    target.discover = null;
    target.sendWrapper = null;
    target.inputFragment = null;
    target.imagePreviewWrapper = null;
    target.typing = null;
    target.typingLine1 = null;
    target.typingLine2 = null;
    target.textViewTime = null;
    target.blockInput = null;
    target.recyclerView = null;
    target.textButtonSend = null;
    target.imageButtonMic = null;
    target.linearLayoutBlock = null;
    target.blockButton = null;
    target.chatButton = null;
    target.textViewRecordTime = null;
    target.viewFlipper = null;
    target.viewWrapperNormal = null;
    target.imageButtonNormal = null;
    target.textViewNormal = null;
    target.viewWrapperAlien = null;
    target.imageButtonAlien = null;
    target.textViewAlien = null;
    target.viewWrapperStadium = null;
    target.imageButtonStadium = null;
    target.textViewStadium = null;
    target.viewWrapperRobot = null;
    target.imageButtonRobot = null;
    target.textViewRobot = null;
    target.viewWrapperBalloon = null;
    target.imageButtonBalloon = null;
    target.textViewBalloon = null;
    target.viewWrapperPace = null;
    target.imageButtonPace = null;
    target.textViewPace = null;
    target.viewWrapperFish = null;
    target.imageButtonFish = null;
    target.textViewFish = null;
    target.viewWrapperAccelerate = null;
    target.imageButtonAccelerate = null;
    target.textViewAccelerate = null;
    target.imageViewCancel = null;
    target.imageButtonSend = null;
    target.mHorizontalScrollView = null;
    target.progressBarAudio = null;
    target.inputPanel = null;
    target.bottomBar = null;
    target.title = null;
    target.shadow = null;
    target.backButton = null;
    target.callButton = null;
    target.videoButton = null;
    target.relativeLayoutCallBar = null;
    target.textViewCallBar = null;
    target.teleportButton = null;

    // Listeners are removed through the saved raw views, because fields like title or dummyButton
    // were already nulled above. The anonymous listeners capture the activity, so a view left
    // attached would keep it reachable.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDummyButton.setOnClickListener(null);
    viewDummyButton = null;
    viewCartoon.setOnClickListener(null);
    viewCartoon = null;
    viewEmoji.setOnClickListener(null);
    viewEmoji = null;
    viewImage.setOnClickListener(null);
    viewImage = null;
    viewGif.setOnClickListener(null);
    viewGif = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
