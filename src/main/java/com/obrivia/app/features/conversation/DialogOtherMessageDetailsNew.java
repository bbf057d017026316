/*
 * Shows a dialog for one chat message with an info tab (the sent time, plus delivery and read
 * times for the user's own messages), a share action, and a delete tab. The constructor inflates
 * the layout and wires the icons to onClick, which switches the two tabs through the view flipper.
 * setupInfo fills in the timestamps. Each delete button binds to MqttConnectionManagerService and
 * builds a payload keyed by the message time. It hands that payload to updateDelete and
 * broadcastToUi, and the delete-all path also publishes it to the conversation. The dialog shows
 * itself at the end of the constructor.
 */
package com.obrivia.app.features.conversation;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.landingpage.BottomSheetShare;
import com.obrivia.app.models.mqtt.Data;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CustomViewFlipper;

public class DialogOtherMessageDetailsNew extends Dialog implements View.OnClickListener {

  /**
   * Tracks the active tab: 1 is info and 2 is delete. It starts at 1 because the info tab is the
   * one selected first.
   */
  int selectedTab = 1;
  Context context;
  CustomViewFlipper viewFlipper;
  ImageView infoIcon;
  ImageView deleteIcon;
  Button deleteYourButton;
  Button deleteAllButton;
  String senderId;
  View infoWrapper;
  View deleteWrapper;
  ImageView shareIcon;
  String senderName;
  /**
   * Own messages offer delete-for-all and show delivery and read rows; other people's messages
   * offer neither.
   */
  boolean isOwnMessage;

  /**
   * Builds the dialog and shows it at once, so callers never call show(). chat must be non-null,
   * because its time is read before anything else.
   */
  DialogOtherMessageDetailsNew(final Context context,
      final Chat chat,
      final Data data,
      String messageId,
      String senderId,
      String name,
      final String conversationId,
      boolean isOwnMessage,
      String groupId) {

    super(context);
    this.context = context;
    this.senderId = senderId;
    senderName = name;
    this.isOwnMessage = isOwnMessage;

    // Declared final so the anonymous click and service callbacks can capture it. It is both the
    // displayed sent time and the key inside CategoryDelete.
    final long longValue;
    longValue = chat.getTime();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A colour value of 0 is fully transparent, so only the layout's own background is visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    setContentView(R.layout.dialog_other_message_details_new);
    viewFlipper = (CustomViewFlipper) findViewById(R.id.view_flipper);
    infoIcon = (ImageView) findViewById(R.id.info);
    deleteIcon = (ImageView) findViewById(R.id.delete);
    deleteYourButton = (Button) findViewById(R.id.delete_your);
    deleteAllButton = (Button) findViewById(R.id.delete_all);
    infoWrapper = findViewById(R.id.info_wrapper);
    deleteWrapper = findViewById(R.id.delete_wrapper);
    shareIcon = (ImageView) findViewById(R.id.share);
    infoIcon.setOnClickListener(this);
    // Other people's messages can only be removed by the user, so the delete-for-all button is
    // hidden for them.
    if (!isOwnMessage) {
      deleteAllButton.setVisibility(View.GONE);
    }
    deleteIcon.setOnClickListener(this);

    setupInfo(chat, isOwnMessage, longValue);

    shareIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the share sheet on the host activity, then closes this dialog.
        bottomSheetShare(chat.getCategory(), data);
        dismiss();
      }
    });

    deleteYourButton
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Binds again on every press. With flags 0 (no BIND_AUTO_CREATE), onServiceConnected
            // runs only if the service is already running.
            context.bindService(new Intent(context, MqttConnectionManagerService.class),
                new ServiceConnection() {

                  @Override
                  public void onServiceConnected(ComponentName name, IBinder service) {
                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service)
                        .getService();
                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");
                    // Without a stored user id and username nothing is sent and the dialog stays
                    // open.
                    if (userId.equals("") || userName.equals("")) {
                      return;
                    }
                    Payload payload = new Payload(
                        30,
                        userId,
                        userName,
                        new CategoryDelete(longValue),
                        System.currentTimeMillis());
                    // Group conversation ids begin with "group". For example, with "group42" the
                    // payload's senderId becomes "group42" and memberId becomes the current user.
                    if (conversationId.startsWith("group")) {
                      payload.senderId = conversationId;
                      payload.memberId = userId;
                      payload.name = userName;
                    }
                    mqttConnectionManagerService
                        .updateDelete(payload, conversationId, longValue, true);
                    mqttConnectionManagerService
                        .broadcastToUi(payload, "MESSAGE_UPDATE");
                    // Unbinding inside the callback makes each press a one-shot connection to the
                    // service.
                    context.unbindService(this);
                    // Logs an analytics event by constructing the object; the instance itself is
                    // not kept.
                    new SingletonCleverTap("Message modified", "Delete one");

                    Toast.makeText(context, context.getString(R.string.deleted), Toast.LENGTH_SHORT)
                        .show();
                    dismiss();
                  }

                  @Override
                  public void onServiceDisconnected(ComponentName arg0) {
                  }
                }, 0);
          }
        });
    deleteAllButton
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            context.bindService(new Intent(context, MqttConnectionManagerService.class),
                new ServiceConnection() {

                  @Override
                  public void onServiceConnected(ComponentName name, IBinder service) {
                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service)
                        .getService();
                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");
                    if (userId.equals("") || userName.equals("")) {
                      return;
                    }
                    // send to all
                    Payload payload = new Payload(
                        30,
                        userId,
                        userName,
                        new CategoryDelete(longValue),
                        System.currentTimeMillis());
                    // Uses the same group addressing as the delete-your path, so updateDelete and
                    // broadcastToUi receive an identically shaped payload.
                    if (conversationId.startsWith("group")) {
                      payload.senderId = conversationId;
                      payload.memberId = userId;
                      payload.name = userName;
                    }
                    mqttConnectionManagerService
                        .updateDelete(payload, conversationId, longValue, true);
                    mqttConnectionManagerService
                        .broadcastToUi(payload, "MESSAGE_UPDATE");
                    // This publish is the only step that differs from the delete-your path; it
                    // sends the delete to the conversation id.
                    mqttConnectionManagerService.publishMessage(conversationId, payload);

                    context.unbindService(this);
                    new SingletonCleverTap("Message modified", "Delete all");

                    Toast.makeText(context, context.getString(R.string.deleted), Toast.LENGTH_SHORT)
                        .show();
                    dismiss();
                  }

                  @Override
                  public void onServiceDisconnected(ComponentName arg0) {
                  }
                }, 0);
          }
        });
    // Called before the dismiss listener is set; the listener still fires on any later dismiss,
    // including the ones in the delete and share handlers.
    show();
    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Only a conversation host is told to lower its keyboard; other hosts get no callback.
        if (context instanceof ActivityConversation) {
          ((ActivityConversation) context).keyboardDown(true);
        }
      }
    });
  }

  /**
   * Fills the info panel. For own messages, a delivery or read row is shown only when its stored
   * string is non-empty.
   */
  private void setupInfo(Chat chat, boolean isOwnMessage, long longValue) {
    TextView timeSent = (TextView) findViewById(R.id.sent_at);
    timeSent.setText(Utility.getDetailedTime(longValue));

    if (isOwnMessage) {
      if (chat.deliveredTimes != null && !chat.deliveredTimes.equals("")) {
        TextView deliveryTimeText = (TextView) findViewById(R.id.delivered_at);
        // deliveredTimes holds comma-separated numbers and only the first is shown. For
        // "1700,1800", strings[0] is "1700". A non-numeric first entry makes Long.parseLong throw.
        String[] strings = chat.deliveredTimes.split(",");
        deliveryTimeText.setText(Utility.getDetailedTime(Long.parseLong(strings[0])));

      } else {
        View wrapper = findViewById(R.id.delivered_at_wrapper);
        wrapper.setVisibility(View.GONE);
      }
      if (chat.readTimes != null && !chat.readTimes.equals("")) {
        TextView readTimeText = (TextView) findViewById(R.id.read_at);
        // Parsed the same way as deliveredTimes: only the first comma-separated value is
        // displayed.
        String[] strings = chat.readTimes.split(",");
        readTimeText.setText(Utility.getDetailedTime(Long.parseLong(strings[0])));

      } else {
        View wrapper = findViewById(R.id.read_at_wrapper);
        wrapper.setVisibility(View.GONE);
      }
    } else {
      // For other people's messages, both the delivery and read rows are always hidden.
      View wrapper = findViewById(R.id.delivered_at_wrapper);
      wrapper.setVisibility(View.GONE);
      View readWrapper = findViewById(R.id.read_at_wrapper);
      readWrapper.setVisibility(View.GONE);
    }
  }

  /**
   * Passes the category and the serializable Data to the sheet through its arguments bundle, under
   * the keys it reads.
   */
  public void bottomSheetShare(int category, Data data) {
    final BottomSheetShare bottomSheet = new BottomSheetShare();
    Bundle args = new Bundle();
    args.putInt("CATEGORY", category);
    args.putSerializable("DATA", data);

    bottomSheet.setArguments(args);
    // The sheet is shown only when the host is ActivityConversation or ActivityBot. For any other
    // context, the listener below is still attached but nothing appears.
    if (context instanceof ActivityConversation) {
      bottomSheet.show(((ActivityConversation) context).getSupportFragmentManager(), bottomSheet.getTag());
    } else if (context instanceof ActivityBot) {
      bottomSheet.show(((ActivityBot) context).getSupportFragmentManager(), bottomSheet.getTag());
    }

    // The slide and padding callbacks do nothing; onDismissCalled shows a toast and closes the
    // sheet.
    bottomSheet
        .setmListener(new BottomSheetShare.SlideOffset() {
          @Override
          public void offset(float v) {

          }

          @Override
          public void clearPadding() {

          }

          @Override
          public void onDismissCalled() {
            // Uses the application context, which does not depend on the dialog, since the dialog
            // is dismissed right after the sheet opens.
            Toast.makeText(MainApplication.mContext, "send share data", Toast.LENGTH_SHORT).show();
            bottomSheet.dismiss();
          }
        });

  }

  /**
   * Resets both icons to grey and hides both panels first, then highlights and reveals only the
   * tapped tab.
   */
  @Override
  public void onClick(View v) {
    infoIcon.setBackgroundResource(R.color.grey);
    deleteIcon.setBackgroundResource(R.color.grey);
    infoWrapper.setVisibility(View.GONE);
    deleteWrapper.setVisibility(View.GONE);

    if (v.getId() == infoIcon.getId()) {
      infoWrapper.setVisibility(View.VISIBLE);
      new SingletonCleverTap("Info", "True");
      // Flipper child 0 is the info panel and child 1 is the delete panel.
      viewFlipper.setDisplayedChild(0);
      infoIcon.setBackgroundResource(R.drawable.registration_bg_gradient);
      selectedTab = 1;

    } else if (v.getId() == deleteIcon.getId()) {

      // The flipper and the delete panel change only when arriving from another tab; a repeated
      // tap just re-applies the highlight.
      if (selectedTab != 2) {
        deleteWrapper.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(1);
      }
      deleteIcon.setBackgroundResource(R.drawable.registration_bg_gradient);
      selectedTab = 2;

    }
  }


}
