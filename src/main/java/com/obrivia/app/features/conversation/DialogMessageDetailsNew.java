/*
 * Shows a dialog of actions on one chat message: an info page with sent, delivered and read times,
 * plus copy, reply, edit and delete pages. onCreateView reads the message data from the fragment
 * arguments and wires every button. The five tab buttons all go through onClick, which shows one
 * page, moves the view flipper and records currentMode; that mode then decides which text box the
 * emoji callbacks type into. Reply, edit and delete bind to MqttConnectionManagerService, build a
 * Payload, store it locally and broadcast MESSAGE_UPDATE, then unbind and dismiss the dialog.
 * Reply, edit and delete-for-all also publish the payload to toId.
 */
package com.obrivia.app.features.conversation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.conversation.emojis.RecyclerEmoGIF_2;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryReply;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CustomViewFlipper;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji callbacks route a picked emoji or a backspace into the reply or edit box, depending on
 * currentMode.
 */
public class DialogMessageDetailsNew extends DialogFragment
        implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    View rootView;
    CustomViewFlipper viewFlipper;

    ImageView infoButton, copyButton, replyButton, editButton, deleteButton;
    ImageView smileyReplyButton, smileyEditButton;
    View infoWrapper, copyWrapper, replyWrapper, editWrapper, deleteWrapper;

    Toast toast;

    EditText replyEditText, editEditText;
    ImageButton sendReplyButton, sendEditButton;
    Button deleteYourButton, deleteAllButton;

    Chat chat;
    String originalMessage, oldMessage, replieeName, toId, senderUsername;
    boolean isMine, isActivityBot;

    /**
     * Starts at 1 so the info page counts as the one already shown. onClick compares it with the
     * tapped tab so the flipper is not moved to the child it already shows, and the emoji handlers
     * only act on modes 3 and 4.
     */
    int currentMode = 1; // 1: info, 2: copy, 3: reply, 4: edit, 5: delete

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_message_details_new, container, false);

        // getArguments() must be non-null and must hold a CHAT entry, or the getTime call below
        // fails.
        chat = (Chat) getArguments().getSerializable("CHAT");
        originalMessage = getArguments().getString("ORIGINAL_MESSAGE");
        oldMessage = getArguments().getString("OLD_MESSAGE");
        replieeName = getArguments().getString("REPLIEE");
        toId = getArguments().getString("TO_ID");
        isMine = getArguments().getBoolean("IS_MINE");
        senderUsername = getArguments().getString("SENDER_USERNAME");
        isActivityBot = getArguments().getBoolean("IS_ACTIVITY_BOT");

        // Kept final so the anonymous listeners can capture it. The same time goes into
        // CategoryReply, Edit and CategoryDelete and into updateEdit and updateDelete.
        final long time = chat.getTime();

        viewFlipper = (CustomViewFlipper) rootView.findViewById(R.id.view_flipper);

        infoButton = (ImageView) rootView.findViewById(R.id.info);
        copyButton = (ImageView) rootView.findViewById(R.id.copy);
        replyButton = (ImageView) rootView.findViewById(R.id.reply);
        editButton = (ImageView) rootView.findViewById(R.id.edit);
        deleteButton = (ImageView) rootView.findViewById(R.id.delete);

        replyEditText = (EditText) rootView.findViewById(R.id.editText_reply);
        editEditText = (EditText) rootView.findViewById(R.id.editText_edit);

        smileyReplyButton = (ImageView) rootView.findViewById(R.id.attach_smiley_reply);
        sendReplyButton = (ImageButton) rootView.findViewById(R.id.send_reply);

        smileyEditButton = (ImageView) rootView.findViewById(R.id.attach_smiley_edit);
        sendEditButton = (ImageButton) rootView.findViewById(R.id.send_edit);

        deleteYourButton = (Button) rootView.findViewById(R.id.delete_your);
        deleteAllButton = (Button) rootView.findViewById(R.id.delete_all);

        infoWrapper = rootView.findViewById(R.id.info_wrapper);
        copyWrapper = rootView.findViewById(R.id.copy_wrapper);
        replyWrapper = rootView.findViewById(R.id.reply_wrapper);
        editWrapper = rootView.findViewById(R.id.edit_wrapper);
        deleteWrapper = rootView.findViewById(R.id.delete_wrapper);

        infoButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // Only the sender's own messages offer delete-for-all. The delete page still keeps its
        // delete-for-you button.
        if (!isMine)
            deleteAllButton.setVisibility(View.GONE);

        // With both tabs hidden, a tap cannot put currentMode at 3 or 4, so neither the reply page
        // nor the edit page can be reached.
        if (isActivityBot) {
            replyButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(this);

        // Fills the info page, which is the page matching the starting mode of 1.
        setupInfo(chat, isMine, time);


        ((TextView) rootView.findViewById(R.id.text)).setText(oldMessage);
        // Prefilling the box with oldMessage means an untouched edit equals oldMessage, and the
        // send check rejects it.
        editEditText.setText(oldMessage);

        sendReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String replyMessage = replyEditText.getText().toString();

                // A blank or whitespace-only reply does nothing. The trimmed text is what gets
                // sent.
                if (replyMessage.trim().length() != 0) {
                    // Flags of 0 mean this bind does not create the service. The callback runs
                    // once the service is running.
                    getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                            MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();

                            String senderName = PreferenceUtils.getCurrentUserUsername("");
                            String senderID = PreferenceUtils.getCurrentUserId("");

                            // Without a stored user id and username, the callback returns before
                            // anything is saved, sent, unbound or dismissed.
                            if (senderID.equals("") || senderName.equals("")) {
                                return;
                            }

                            // Code 29 is paired with a CategoryReply holding the quoted message's
                            // time and original text, the trimmed reply, and the username of the
                            // quoted message's sender.
                            Payload payload = new Payload(29, senderID, senderName, new CategoryReply(time, originalMessage, replyMessage.trim(), senderUsername), System.currentTimeMillis());

                            // For an id starting with "group", the group id becomes senderId, and
                            // the current user's id moves to memberId with their name.
                            if (toId.startsWith("group")) {
                                payload.senderId = toId;
                                payload.memberId = senderID;
                                payload.name = senderName;
                            }

                            // The reply is saved and shown in the open conversation before it is
                            // published, so the local UI does not wait on the network.
                            mqttConnectionManagerService.saveVerticalToDb(payload, true, toId);
                            mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");

                            replyEditText.setText("");

                            mqttConnectionManagerService.publishMessage(toId, payload);

                            // Passing this unbinds the same connection object that was bound. Only
                            // the first callback then performs the send.
                            getActivity().unbindService(this);

                            new SingletonCleverTap("Message modified", "Reply");

                            Toast.makeText(getActivity(), getString(R.string.replied), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            // Not required
                        }
                    }, 0);
                }
            }
        });

        smileyReplyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showEmoji(!emojiShowing);
            }
        });

        smileyEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showEmoji(!emojiShowing);
            }
        });

        sendEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String editMessage = editEditText.getText().toString();

                // An unchanged or blank edit returns before any service binding happens.
                if (editMessage.equals(oldMessage) || editMessage.trim().length() == 0) {
                    return;
                }

                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                        String s = editMessage.trim();

                        // replieeName must be non-null here and in onClick, since equals is called
                        // on it. When it is non-empty, it is prefixed to the trimmed text, so
                        // "Ann" plus " hi " becomes "Annhi".
                        if(!replieeName.equals("")) {
                            s = replieeName + editMessage.trim();
                        }

                        MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();

                        String senderName = PreferenceUtils.getCurrentUserUsername("");
                        String senderID = PreferenceUtils.getCurrentUserId("");

                        if (senderID.equals("") || senderName.equals("")) {
                            return;
                        }

                        // Code 16 is paired with an Edit holding the message time, the new text
                        // and originalMessage.
                        Payload payload = new Payload(16, senderID, senderName, new Edit(time, s, originalMessage), System.currentTimeMillis());

                        if (toId.startsWith("group")) {
                            payload.senderId = toId;
                            payload.memberId = senderID;
                            payload.name = senderName;
                        }

                        // updateEdit finds the stored message by toId and time and rewrites it
                        // locally. The broadcast then refreshes the screen before the edit is
                        // published.
                        mqttConnectionManagerService.updateEdit(payload, toId, time, true);
                        mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");

                        ((EditText) rootView.findViewById(R.id.editText_message)).setText("");

                        mqttConnectionManagerService.publishMessage(toId, payload);

                        getActivity().unbindService(this);

                        new SingletonCleverTap("Message modified", "Edit");

                        Toast.makeText(getActivity(), getString(R.string.edited), Toast.LENGTH_SHORT).show();
                        dismiss();

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Not required
                    }
                }, 0);
            }
        });

        // Delete-for-you updates the local store and the UI but never calls publishMessage, so
        // other participants keep their copy.
        deleteYourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                        MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();

                        String senderName = PreferenceUtils.getCurrentUserUsername("");
                        String senderID = PreferenceUtils.getCurrentUserId("");

                        if (senderID.equals("") || senderName.equals("")) {
                            return;
                        }

                        // This builds the same code 30 CategoryDelete payload as delete-for-all.
                        // The two buttons differ only in whether the payload is published and in
                        // the analytics label.
                        Payload payload = new Payload(30, senderID, senderName, new CategoryDelete(time), System.currentTimeMillis());

                        if (toId.startsWith("group")) {
                            payload.senderId = toId;
                            payload.memberId = senderID;
                            payload.name = senderName;
                        }

                        mqttConnectionManagerService.updateDelete(payload, toId, time, true);
                        mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");

                        getActivity().unbindService(this);

                        new SingletonCleverTap("Message modified", "Delete one");

                        Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                        dismiss();

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Not required
                    }
                }, 0);
            }
        });

        // This button is hidden unless isMine is set. It deletes locally and then publishes the
        // deletion to toId.
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                        MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();

                        String senderName = PreferenceUtils.getCurrentUserUsername("");
                        String senderID = PreferenceUtils.getCurrentUserId("");

                        if (senderID.equals("") || senderName.equals("")) {
                            return;
                        }

                        Payload payload = new Payload(30, senderID, senderName, new CategoryDelete(time), System.currentTimeMillis());

                        if (toId.startsWith("group")) {
                            payload.senderId = toId;
                            payload.memberId = senderID;
                            payload.name = senderName;
                        }

                        mqttConnectionManagerService.updateDelete(payload, toId, time, true);
                        mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");

                        // Clears the reply box before the dialog is dismissed.
                        replyEditText.setText("");

                        mqttConnectionManagerService.publishMessage(toId, payload);

                        getActivity().unbindService(this);

                        new SingletonCleverTap("Message modified", "Delete all");

                        Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                        dismiss();

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Not required
                    }
                }, 0);
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return rootView;
    }

    /**
     * The sent time comes from the chat's own time. Delivered and read times are comma-separated
     * strings, and only their first entry is shown: "1500,1600" displays 1500 through
     * Utility.getDetailedTime. A first entry that is not a number makes Long.parseLong throw.
     */
    private void setupInfo(Chat chat, boolean isMine, long oldTime) {
        ((TextView) rootView.findViewById(R.id.sent_at)).setText(Utility.getDetailedTime(oldTime));

        if (isMine) {
            // A null or empty list hides the whole delivered row, not just its text.
            if (chat.deliveredTimes != null && !chat.deliveredTimes.equals("")) {
                String times = chat.deliveredTimes;
                ((TextView) rootView.findViewById(R.id.delivered_at)).setText(Utility.getDetailedTime(Long.parseLong(times.split(",")[0])));
            } else {
                rootView.findViewById(R.id.delivered_at_wrapper).setVisibility(View.GONE);
            }

            // Read times follow the same rule: the first entry is shown, and a null or empty value
            // hides the row.
            if (chat.readTimes != null && !chat.readTimes.equals("")) {
                String times = chat.readTimes;
                ((TextView) rootView.findViewById(R.id.read_at)).setText(Utility.getDetailedTime(Long.parseLong(times.split(",")[0])));
            } else {
                rootView.findViewById(R.id.read_at_wrapper).setVisibility(View.GONE);
            }
        } else {
            // Messages from others never show delivered or read rows.
            rootView.findViewById(R.id.delivered_at_wrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.read_at_wrapper).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // The emoji panel is hidden on every tap except a repeat tap on reply while in mode 3 or
        // on edit while in mode 4. For example, tapping copy while in mode 3 hides it, but tapping
        // reply again keeps it.
        if (view.getId() != replyButton.getId() || currentMode != 3)
            if (view.getId() != editButton.getId() || currentMode != 4)
                showEmoji(false);

        // Editing someone else's message only shows a toast, leaving the current page and mode
        // unchanged. Any previous toast is cancelled first so repeated taps do not queue up.
        if (view.getId() == editButton.getId() && !isMine) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), getString(R.string.hey_dit_your_own), Toast.LENGTH_LONG);
            toast.show();
        } else if (view.getId() == editButton.getId() && !replieeName.equals("")) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getActivity(), R.string.you_can_only_edit_your_messages_sent, Toast.LENGTH_LONG);
            toast.show();
        } else {

            // Every tab is reset to grey and every page hidden, then the branch below highlights
            // and shows only the tapped one.
            infoButton.setBackgroundResource(R.color.grey);
            copyButton.setBackgroundResource(R.color.grey);
            replyButton.setBackgroundResource(R.color.grey);
            editButton.setBackgroundResource(R.color.grey);
            deleteButton.setBackgroundResource(R.color.grey);

            infoWrapper.setVisibility(View.GONE);
            copyWrapper.setVisibility(View.GONE);
            replyWrapper.setVisibility(View.GONE);
            editWrapper.setVisibility(View.GONE);
            deleteWrapper.setVisibility(View.GONE);

            if (view.getId() == infoButton.getId()) {
                infoWrapper.setVisibility(View.VISIBLE);
                new SingletonCleverTap("Info", "True");
                // Unlike the other tabs, info moves the flipper to child 0 even when it is already
                // the current mode.
                viewFlipper.setDisplayedChild(0);
                infoButton.setBackgroundResource(R.drawable.registration_bg_gradient);
                currentMode = 1;
            } else if (view.getId() == copyButton.getId()) {
                copyWrapper.setVisibility(View.VISIBLE);
                // Every tap on copy, including a repeat, copies the message again and shows the
                // toast. Only the flip is skipped when already in mode 2.
                if (currentMode != 2) {
                    viewFlipper.setDisplayedChild(1);
                }
                new SingletonCleverTap("Message modified", "Copy");
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // originalMessage is copied, not the oldMessage shown as the message text, and the
                // clip carries the label "message".
                ClipData clip = ClipData.newPlainText("message", originalMessage);
                clipboard.setPrimaryClip(clip);

                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT);
                toast.show();
                copyButton.setBackgroundResource(R.drawable.registration_bg_gradient);
                currentMode = 2;
            } else if (view.getId() == replyButton.getId()) {
                replyWrapper.setVisibility(View.VISIBLE);
                if (currentMode != 3) {
                    viewFlipper.setDisplayedChild(2);
                }
                replyButton.setBackgroundResource(R.drawable.registration_bg_gradient);
                currentMode = 3;
            } else if (view.getId() == editButton.getId()) {
                editWrapper.setVisibility(View.VISIBLE);
                if (currentMode != 4) {
                    viewFlipper.setDisplayedChild(3);
                }
                editButton.setBackgroundResource(R.drawable.registration_bg_gradient);
                currentMode = 4;
            } else if (view.getId() == deleteButton.getId()) {
                deleteWrapper.setVisibility(View.VISIBLE);
                if ( currentMode != 5) {
                    viewFlipper.setDisplayedChild(4);
                }
                deleteButton.setBackgroundResource(R.drawable.registration_bg_gradient);
                currentMode = 5;
            }
        }
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // An emoji picked in any mode other than reply or edit is dropped.
        if (currentMode == 3) {
            EmojiconsFragment.input(replyEditText, emojicon);
        } else if (currentMode == 4) {
            EmojiconsFragment.input(editEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace only checks for mode 3. Every other mode, including info, copy and delete,
        // deletes from the edit box.
        if (currentMode == 3) {
            EmojiconsFragment.backspace(replyEditText);
        } else {
            EmojiconsFragment.backspace(editEditText);
        }
    }

    @Override
    public void onStop() {
        // Tells the conversation screen to lower the keyboard, but only when the host activity is
        // an ActivityConversation.
        if (getActivity() instanceof ActivityConversation) {
            ((ActivityConversation) getActivity()).keyboardDown(true);
        }

        // Hides the emoji panel so emojiShowing is false and the panel is closed if the dialog
        // returns.
        showEmoji(false);
        super.onStop();
    }

    // emoji
    private boolean emojiShowing = false;

    /**
     * Showing the panel makes the frame visible, places a fresh RecyclerEmoGIF_2 in it on each
     * call and sets emojiShowing. commitAllowingStateLoss avoids the exception a plain commit
     * throws after the state is saved. Hiding only makes the frame GONE, so the child fragment
     * stays attached, and both smiley buttons toggle the panel through emojiShowing.
     */
    private void showEmoji(boolean b) {
        if (b) {
            rootView.findViewById(R.id.gif_frame_layout).setVisibility(View.VISIBLE);

            getChildFragmentManager().beginTransaction().replace(R.id.gif_frame_layout, new RecyclerEmoGIF_2()).commitAllowingStateLoss();
            emojiShowing = true;
        } else {
            rootView.findViewById(R.id.gif_frame_layout).setVisibility(View.GONE);
            emojiShowing = false;
        }
    }
}
