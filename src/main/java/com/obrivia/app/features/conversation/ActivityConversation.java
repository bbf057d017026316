/*
 * Shows one chat's messages from the local database and sends new ones through the MQTT service.
 * The list is kept in two parallel lists handed once to FragmentConversationAdapter and refilled
 * in place. Broadcasts from the service either trigger a reload or insert, update or remove single
 * rows found by message time. Every send follows the same path: bind to the already-started
 * service, store and broadcast the payload so the list picks it up, then publish it. onResume
 * claims toId and the notification receiver and subscribes to presence and typing; onPause undoes
 * these and discards a running recording, and onDestroy deletes a secret chat's messages when the
 * screen finishes.
 */
package com.obrivia.app.features.conversation;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.contactShare.FragmentContactShare;
import com.obrivia.app.features.conversation.emojis.FragmentEmojiTab;
import com.obrivia.app.features.conversation.emojis.FragmentStickerTab;
import com.obrivia.app.features.conversation.emojis.FragmentsSearchTags;
import com.obrivia.app.features.conversation.emojis.RecyclerAudioSticker;
import com.obrivia.app.features.conversation.emojis.RecyclerReactions;
import com.obrivia.app.features.profile_2.groupprofile.FragmentGroupProfile;
import com.obrivia.app.features.profile_2.otherprofile.FragmentPublicProfile;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.mqtt.category.Typing;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.CustomViewFlipper;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The conversation screen of one chat: a person, a group ("group..."), a secret chat
 * ("secret...") or the bot. It shows the stored messages through FragmentConversationAdapter and
 * keeps them current from the MQTT service's local broadcasts; it sends text, files, pictures
 * from other apps and voice notes (with a voice filter number) through the bound service. The
 * input panel hosts the keyboard fragments (emoji, stickers, discover grid) in input_fragment,
 * and card searches, profiles and details go over the list in content_holder.
 * <p>
 * Extras: SENDER_ID (chat id), TITLE, THUMB, HAS_LEFT (left the group), IS_INITIATED (opened by
 * the user, not by a notification), SEND_TEXT / MULTIPLE_FILES / FILE_PATH (shared content to
 * send on opening).
 */
public class ActivityConversation extends AppCompatActivity implements FragmentConversationAdapter.AdapterToFrag {

    /**
     * The chat on screen, read by the adapters, search fragments and profiles: each conversation
     * screen sets its own again when it comes back to the front.
     */
    public static String toId = "";

    /**
     * Request code matched in onActivityResult for the file chooser that attach starts.
     */
    private static final int PICK_FILE = 301;
    /**
     * Request code for the microphone permission. The press that asks for it records nothing, so
     * recording starts on a later press.
     */
    private static final int RECORD_AUDIO_PERMISSION = 302;
    /** The same 10 MiB limit the upload retry applies to videos. */
    private static final long MAX_FILE_SIZE = 10485760L;

    @BindView(R.id.back)
    View back;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.editText_wrapper)
    View editTextWrapper;
    @BindView(R.id.dummy_button)
    Button dummyButton;
    @BindView(R.id.cartoon)
    ImageButton cartoon;
    @BindView(R.id.emoji)
    ImageButton emoji;
    @BindView(R.id.image)
    ImageButton image;
    @BindView(R.id.gif)
    ImageButton gif;
    @BindView(R.id.search)
    ImageButton discover;
    @BindView(R.id.send_wrapper)
    View sendWrapper;
    @BindView(R.id.input_fragment)
    View inputFragment;
    @BindView(R.id.preview_image_wrapper)
    RelativeLayout imagePreviewWrapper;
    @BindView(R.id.typing)
    View typing;
    @BindView(R.id.typing_line_1)
    View typingLine1;
    @BindView(R.id.typing_line_2)
    View typingLine2;
    @BindView(R.id.time)
    TextView textViewTime;
    @BindView(R.id.block_input)
    TextView blockInput;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.send)
    View textButtonSend;
    @BindView(R.id.mic)
    View imageButtonMic;
    @BindView(R.id.block_linear_layout)
    View linearLayoutBlock;
    @BindView(R.id.block_button)
    View blockButton;
    @BindView(R.id.start_chat_button)
    View chatButton;
    @BindView(R.id.record_time)
    TextView textViewRecordTime;
    /**
     * Switched between INPUT_TEXT, INPUT_RECORDING and INPUT_FILTERS by the recording methods.
     */
    @BindView(R.id.viewFlipper)
    CustomViewFlipper viewFlipper;
    @BindView(R.id.normal_wrapper)
    View viewWrapperNormal;
    @BindView(R.id.normal)
    ImageView imageButtonNormal;
    @BindView(R.id.normal_text)
    TextView textViewNormal;
    @BindView(R.id.alien_wrapper)
    View viewWrapperAlien;
    @BindView(R.id.alien)
    ImageView imageButtonAlien;
    @BindView(R.id.alien_text)
    TextView textViewAlien;
    @BindView(R.id.stadium_wrapper)
    View viewWrapperStadium;
    @BindView(R.id.stadium)
    ImageView imageButtonStadium;
    @BindView(R.id.stadium_text)
    TextView textViewStadium;
    @BindView(R.id.robot_wrapper)
    View viewWrapperRobot;
    @BindView(R.id.robot)
    ImageView imageButtonRobot;
    @BindView(R.id.robot_text)
    TextView textViewRobot;
    @BindView(R.id.balloon_wrapper)
    View viewWrapperBalloon;
    @BindView(R.id.balloon)
    ImageView imageButtonBalloon;
    @BindView(R.id.balloon_text)
    TextView textViewBalloon;
    @BindView(R.id.pace_wrapper)
    View viewWrapperPace;
    @BindView(R.id.pace)
    ImageView imageButtonPace;
    @BindView(R.id.pace_text)
    TextView textViewPace;
    @BindView(R.id.fish_wrapper)
    View viewWrapperFish;
    @BindView(R.id.fish)
    ImageView imageButtonFish;
    @BindView(R.id.fish_text)
    TextView textViewFish;
    @BindView(R.id.accelerate_wrapper)
    View viewWrapperAccelerate;
    @BindView(R.id.accelerate)
    ImageView imageButtonAccelerate;
    @BindView(R.id.accelerate_text)
    TextView textViewAccelerate;
    @BindView(R.id.cancel)
    ImageView imageViewCancel;
    @BindView(R.id.imageview_send)
    ImageView imageButtonSend;
    @BindView(R.id.horizontal_scroll_view)
    HorizontalScrollView mHorizontalScrollView;
    @BindView(R.id.progress_bar_audio)
    RelativeLayout progressBarAudio;
    @BindView(R.id.input_panel)
    LinearLayout inputPanel;
    @BindView(R.id.bottom_bar)
    View bottomBar;
    @BindView(R.id.title1)
    TextView title;
    @BindView(R.id.shadow)
    View shadow;
    @BindView(R.id.back_button)
    View backButton;
    @BindView(R.id.call_button)
    View callButton;
    @BindView(R.id.video_button)
    View videoButton;
    @BindView(R.id.call_bar)
    RelativeLayout relativeLayoutCallBar;
    @BindView(R.id.textView_call_bar)
    TextViewVegur textViewCallBar;
    @BindView(R.id.teleport)
    View teleportButton;

    /** Children of viewFlipper: the text input, the running recording, the voice filters. */
    private static final int INPUT_TEXT = 0;
    private static final int INPUT_RECORDING = 1;
    private static final int INPUT_FILTERS = 2;

    /**
     * Parallel lists handed to the adapter (messageTimes.get(i) is messages.get(i).time); both
     * are refilled in place so the adapter keeps its references.
     */
    private final ArrayList<Chat> messages = new ArrayList<>();
    /**
     * Used for lookups by time: processMessage finds the row to update here and skips messages
     * already shown.
     */
    private final ArrayList<Long> messageTimes = new ArrayList<>();
    private FragmentConversationAdapter adapter;
    private WrapContentLinearLayoutManager layoutManager;

    /** This screen's chat; toId names another while another conversation screen is in front. */
    private String chatId;
    private String chatTitle;
    private boolean isGroup;
    private boolean isSecret;
    private boolean hasLeft;
    /**
     * These flags make sure each receiver is unregistered only if it is registered, and only once.
     */
    private boolean receiverRegistered;
    private boolean notificationRegistered;
    /**
     * The last typing state published. It keeps typing=true from going out on every keystroke and
     * tells onPause whether a false is still owed.
     */
    private boolean isTypingSent;
    private final Handler handler = new Handler();
    private DialogVerifyUser mDialogVerifyUser;

    private MediaRecorder mediaRecorder;
    private File recordingFile;
    /**
     * elapsedRealtime at the start of a recording, used both for the clock and for the 1 s
     * minimum.
     */
    private long recordingStart;
    /**
     * Voice filter for the next recording, from 1 to 8; showFilters resets it to 1.
     */
    private int selectedFilter = 1;

    /**
     * Posted 3 s after the last text change, so the peer stops seeing typing after a pause.
     */
    private final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            publishTyping(false);
        }
    };

    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            // Shown as m:ss, for example 75 s gives "1:15". It re-posts itself every 500 ms until
            // stopRecording removes it.
            long seconds = (SystemClock.elapsedRealtime() - recordingStart) / 1000;
            textViewRecordTime.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Posted by showTyping 5 s after the last typing sign.
     */
    private final Runnable hideTyping = new Runnable() {
        @Override
        public void run() {
            typing.setVisibility(View.GONE);
        }
    };

    /** Messages, receipts, presence and typing of this chat from the MQTT service. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored until setupRecycler has made the adapter.
            if (action == null || adapter == null) {
                return;
            }
            // These two apply to the screen as a whole, so they are handled before the payload and
            // chat checks.
            if (action.equals("USER_INACTIVE")) {
                if (!isFinishing()) {
                    mDialogVerifyUser = new DialogVerifyUser(ActivityConversation.this);
                }
                return;
            }
            if (action.equals("TIME_LAPSED")) {
                // The ongoing-call bar shows the elapsed time from the broadcast. It hides when
                // VISIBILITY is false or absent.
                if (intent.getBooleanExtra("VISIBILITY", false)) {
                    relativeLayoutCallBar.setVisibility(View.VISIBLE);
                    textViewCallBar.setText("Ongoing call: " + intent.getStringExtra("TIME_ELASPED"));
                } else {
                    relativeLayoutCallBar.setVisibility(View.GONE);
                }
                return;
            }
            Payload p = (Payload) intent.getSerializableExtra("payload");
            if (p == null || p.senderId == null) {
                return;
            }
            String myId = PreferenceUtils.getCurrentUserId("");
            // A payload belongs to this chat when its sender is the chat id, for example "group7"
            // for a group whose payloads carry the group as sender. Outside groups, a payload
            // whose sender is the current user also counts.
            boolean ofThisChat = p.senderId.equals(chatId) || (p.senderId.equals(myId) && !isGroup);
            if (!ofThisChat) {
                return;
            }
            switch (action) {
                case "MESSAGE_UPDATE":
                case "MINE_MESSAGE_UPDATE":
                case "GROUP_UPDATE":
                    // Message, own-message and group updates go through processMessage, which
                    // reads the stored row.
                    processMessage(p);
                    break;
                case "RECEIPT_UPDATE":
                case "SENT_UPDATE":
                    // Receipts change rows in place, so the list is reloaded without scrolling.
                    reloadMessages(false);
                    break;
                case "TYPING_UPDATE":
                    showTyping(p);
                    break;
                case "PRESENCE_UPDATE":
                    showPresence(p);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered on this chat's id while the screen shows it: the service then finds a listener
     * for the chat and makes no notification for its messages.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);
        // Started here because withService binds with flag 0, which doesn't create the service;
        // without it, no task would ever run.
        startService(new Intent(this, MqttConnectionManagerService.class));

        Intent intent = getIntent();
        // A missing id becomes "", so isGroup and isSecret are false and later string checks never
        // meet null.
        chatId = intent.getStringExtra("SENDER_ID") != null ? intent.getStringExtra("SENDER_ID") : "";
        chatTitle = intent.getStringExtra("TITLE") != null ? intent.getStringExtra("TITLE") : "";
        hasLeft = intent.getBooleanExtra("HAS_LEFT", false);
        // The kind of chat comes from the id prefix alone.
        isGroup = chatId.startsWith("group");
        isSecret = chatId.startsWith("secret");
        title.setText(chatTitle);

        // setupRecycler comes first because loadMessages and the later steps notify the adapter.
        setupRecycler(intent.getStringExtra("THUMB"));
        setupInput();
        setupCallButtons();
        showBlockState();
        loadMessages();
        // Opening the chat marks its unread messages read.
        markRead();

        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGE_UPDATE");
        filter.addAction("MINE_MESSAGE_UPDATE");
        filter.addAction("GROUP_UPDATE");
        filter.addAction("RECEIPT_UPDATE");
        filter.addAction("SENT_UPDATE");
        filter.addAction("TYPING_UPDATE");
        filter.addAction("PRESENCE_UPDATE");
        filter.addAction("USER_INACTIVE");
        filter.addAction("TIME_LAPSED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        receiverRegistered = true;

        // Shared content is sent after the receiver is registered, so the rows it stores appear
        // through MESSAGE_UPDATE.
        sendSharedContent(intent);

        // Whichever way the screen closes, the caller learns which chat it was.
        Intent result = new Intent();
        result.putExtra("toId", chatId);
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // toId is claimed again on each resume, since another conversation screen may have set it
        // meanwhile.
        toId = chatId;
        MainApplication.isActivityConversationVisible = true;
        MainApplication.isSameUser = true;
        if (!notificationRegistered) {
            // The action is the chat id itself. It is registered once per resume and dropped in
            // onPause.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter(chatId));
            notificationRegistered = true;
        }
        // Every return to the screen subscribes, marks read and reloads the list.
        subscribePresenceAndTyping(true);
        markRead();
        reloadMessages(false);
        // The verify dialog opens when the stored active flag is false and no dialog is already
        // showing; getIsActive defaults to true.
        if ((mDialogVerifyUser == null || !mDialogVerifyUser.isShowing()) && !PreferenceUtils.getIsActive(true) && !isFinishing()) {
            mDialogVerifyUser = new DialogVerifyUser(this);
        }
    }

    @Override
    protected void onPause() {
        MainApplication.isActivityConversationVisible = false;
        MainApplication.isSameUser = false;
        // Dropped here so the service notifies for this chat again while the screen is in the
        // background.
        if (notificationRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            notificationRegistered = false;
        }
        // A pending typing=true is cleared before leaving, so the peer doesn't keep seeing the
        // dots.
        if (isTypingSent) {
            publishTyping(false);
        }
        subscribePresenceAndTyping(false);
        // A recording still running when the screen pauses is dropped, file included.
        stopRecording(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        // Removes the pending typing, typing-dots and recording-clock runnables so none of them
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Only when finishing: a screen that is merely recreated keeps the secret messages.
        if (isSecret && isFinishing()) {
            clearSecretChat();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ list

    private void setupRecycler(String thumb) {
        layoutManager = new WrapContentLinearLayoutManager(this);
        // Short lists sit at the bottom, and the newest message is the one in view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Falls back to the application context when Utility.isValidContextForGlide rejects this
        // one.
        Context glideContext = Utility.isValidContextForGlide(this) ? this : getApplicationContext();
        adapter = new FragmentConversationAdapter(Glide.with(glideContext), thumb, recyclerView, messageTimes, messages,
                chatId, isGroup, getSupportFragmentManager(), this, chatTitle, false, false);
        recyclerView.setAdapter(adapter);
    }

    private void loadMessages() {
        reloadMessages(true);
    }

    /**
     * Refills the lists from the database (the service stores every message before it
     * broadcasts it), keeping the adapter's list objects.
     */
    private void reloadMessages(boolean scrollToEnd) {
        // The lists are cleared and refilled rather than replaced, so the adapter keeps the same
        // list objects.
        messages.clear();
        messageTimes.clear();
        messages.addAll(Crud.getUserChat(chatId));
        for (Chat chat : messages) {
            messageTimes.add(chat.time);
        }
        adapter.notifyDataSetChanged();
        // Scrolls only on the first load; reloads for receipts keep the current position.
        if (scrollToEnd && messages.size() > 0) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    private void processMessage(Payload p) {
        // Categories 16 and 30 carry Edit and CategoryDelete data naming the time of an existing
        // message, and the row is found by that time.
        if (p.getCategory() == 16 || p.getCategory() == 30) {
            Long time = p.getCategory() == 16 ? ((Edit) p.data).time : ((CategoryDelete) p.data).time;
            int index = messageTimes.indexOf(time);
            if (index != -1 && index < messages.size()) {
                // The message is re-read from the database. If it's gone, it was deleted and
                // leaves both lists at the same index; otherwise it is replaced in place.
                Chat chat = Crud.getMessageByTime(chatId, time);
                if (chat == null) {
                    messages.remove(index);
                    messageTimes.remove(index);
                    adapter.notifyItemRemoved(index);
                } else {
                    messages.set(index, chat);
                    adapter.notifyItemChanged(index);
                }
            }
            return;
        }
        // Anything else is looked up by the payload's own time. A message that isn't stored or is
        // already listed is skipped.
        Chat chat = Crud.getMessageByTime(chatId, p.time);
        if (chat == null || messageTimes.contains(chat.time)) {
            return;
        }
        messages.add(chat);
        messageTimes.add(chat.time);
        adapter.notifyItemInserted(messages.size() - 1);
        recyclerView.smoothScrollToPosition(messages.size() - 1);
        // A message from the peer ends their typing dots and is marked read at once, since the
        // chat is open.
        if (!chat.isMine) {
            typing.setVisibility(View.GONE);
            markRead();
        }
    }

    /**
     * Marks the chat's unread messages read now, sends their read receipt (the service's) and
     * tells the chat list.
     */
    private void markRead() {
        // The service's read receipt goes out only if unread timestamps exist, but the chat-list
        // broadcast is sent every time.
        String unread = Crud.getUserUnreadChatTimestamps(chatId);
        if (unread != null && !unread.equals("")) {
            withService(new ServiceTask() {
                @Override
                public void run(MqttConnectionManagerService service) {
                    service.publishRead(chatId);
                }
            });
        }
        Intent intent = new Intent("INTENT_MSG_READ");
        intent.putExtra("USER_ID", chatId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The peer is typing (a retained true on its typing topic); the dots go after 5 s without a
     * new sign, or at once on false.
     */
    private void showTyping(Payload p) {
        // A non-Typing payload or a null isTyping counts as false.
        if (p.data instanceof Typing && Boolean.TRUE.equals(((Typing) p.data).isTyping())) {
            typing.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideTyping);
            // Each new sign restarts the 5 s timer.
            handler.postDelayed(hideTyping, 5000);
        } else {
            typing.setVisibility(View.GONE);
        }
    }

    /**
     * The peer's presence text ("online", "last seen at ...") goes under the title.
     */
    private void showPresence(Payload p) {
        try {
            // The first string value found among the data's JSON keys becomes the text. Without
            // one, the line stays as it was.
            JSONObject json = new JSONObject(Payload.dataToString(p.data));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                Object value = json.get(keys.next());
                if (value instanceof String) {
                    textViewTime.setText((String) value);
                    textViewTime.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPublish(Payload p) {
        // Payloads built by the adapter take the same path as this screen's own.
        publish(p);
    }

    @Override
    public void scrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    // ------------------------------------------------------------------ sending

    private interface ServiceTask {
        void run(MqttConnectionManagerService service);
    }

    /**
     * Runs task on the MQTT service (started in onCreate) and lets go of it again.
     */
    private void withService(final ServiceTask task) {
        // Flag 0 doesn't create the service, so the task runs once the service started in onCreate
        // is up. It is dropped when the binder is of another type.
        bindService(new Intent(this, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                MqttConnectionManagerService service = iBinder instanceof MqttConnectionManagerService.LocalBinder
                        ? ((MqttConnectionManagerService.LocalBinder) iBinder).getService()
                        : null;
                if (service != null) {
                    task.run(service);
                }
                // Each task binds and unbinds on its own, so nothing stays bound to this screen.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    /**
     * A payload built by this user for this chat: in a group the chat id is the sender and the
     * user the member.
     */
    private Payload newPayload(int category, com.obrivia.app.models.mqtt.Data data, long time) {
        // For example, user "u1" in chat "group7" sends a payload with senderId "group7" and
        // memberId "u1".
        String myId = PreferenceUtils.getCurrentUserId("");
        String myName = PreferenceUtils.getCurrentUserUsername("");
        Payload payload = new Payload(category, myId, myName, data, time);
        if (isGroup) {
            payload.senderId = chatId;
            payload.memberId = myId;
        }
        return payload;
    }

    /** Stores, shows and sends one payload of this chat. */
    private void publish(final Payload payload) {
        withService(new ServiceTask() {
            @Override
            public void run(MqttConnectionManagerService service) {
                // Stored before the broadcast, because processMessage reads the row back from the
                // database by time; only then is it published for chatId.
                service.saveVerticalToDb(payload, true, chatId);
                service.broadcastToUi(payload, "MESSAGE_UPDATE");
                service.publishMessage(chatId, payload);
            }
        });
    }

    public void sendMessage() {
        final String message = editText.getText().toString();
        // Blank text, or no logged-in user id, sends nothing and leaves the text in the field.
        if (message.trim().length() == 0 || PreferenceUtils.getCurrentUserId("").equals("")) {
            return;
        }
        // Cleared first, so the text watcher switches back to the mic and, if typing was sent,
        // publishes typing false.
        editText.setText("");
        // Category 7 carries a Text holding the whole message, untrimmed.
        publish(newPayload(7, new Text(message), System.currentTimeMillis()));
        new SingletonCleverTap("Message sent", isGroup ? "Group" : isSecret ? "Secret" : "Single");
    }

    private void publishTyping(final boolean isTyping) {
        // Groups and the bot get no typing signs.
        if (isGroup || chatId.equals("bot")) {
            return;
        }
        // Recorded right away, before the service publishes, so further keystrokes don't send true
        // again.
        isTypingSent = isTyping;
        withService(new ServiceTask() {
            @Override
            public void run(MqttConnectionManagerService service) {
                service.publishTyping(chatId, isTyping);
            }
        });
    }

    private void subscribePresenceAndTyping(final boolean subscribe) {
        // No presence or typing for groups, the bot or an empty chat id. onResume and onPause pair
        // the subscribe and the unsubscribe.
        if (isGroup || chatId.equals("bot") || chatId.length() == 0) {
            return;
        }
        withService(new ServiceTask() {
            @Override
            public void run(MqttConnectionManagerService service) {
                if (subscribe) {
                    service.subscribePresenceAndTyping(chatId);
                } else {
                    service.unSubscribePresenceAndTyping(chatId);
                }
            }
        });
    }

    /**
     * Sends a local file: stored as a message right away with its upload progress row, then
     * handed to the service's upload (key username + message time).
     */
    private void sendFile(final File file, final int filterNumber) {
        String name = file.getName();
        // The lower-cased text after the last dot, for example "Trip.JPG" gives "jpg"; a name
        // without a dot gives "".
        final String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        if (checkIfExtAllowed(extension) < 0 && extension.equals("mov")) {
            Utility.showToast(this, getString(R.string.sorry_mov_files_not_supported_here));
            return;
        }
        // Checked before anything is stored, so an oversize file leaves no row and no message.
        if (file.length() > MAX_FILE_SIZE) {
            Utility.showToast(this, getString(R.string.file_size_exceeds));
            return;
        }
        final long time = System.currentTimeMillis();
        String thumb = "";
        // Only pictures get a thumbnail: Utility.getThumbnail at size 64, compressed as JPEG at
        // quality 60 and Base64-encoded without line breaks, carried in the message.
        if (checkIfExtAllowed(extension) == 0) {
            Bitmap bitmap = Utility.getThumbnail(file.getAbsolutePath(), 64);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                thumb = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            }
        }
        CategoryFile categoryFile = new CategoryFile(file.getAbsolutePath(), extension, "", true, thumb, filterNumber);
        // Category 19 with the local path. The same time stamps the message and the progress row's
        // chatTime.
        final Payload payload = newPayload(19, categoryFile, time);
        final String fileName = (name.contains(".") ? name : name + "." + extension);

        // The progress row is saved before the service gets the upload. It records path, size,
        // type, thumbnail and filter.
        FileUploadProgressDBModel progress = new FileUploadProgressDBModel();
        progress.url = file.getAbsolutePath();
        progress.chatTime = time;
        progress.toId = chatId;
        progress.fileType = extension;
        progress.thumb = thumb;
        progress.fileName = fileName;
        progress.filterNumber = filterNumber;
        progress.totolByteToBeUploaded = file.length();
        progress.status = 3;
        progress.save();

        withService(new ServiceTask() {
            @Override
            public void run(MqttConnectionManagerService service) {
                // Same store-then-broadcast order as publish, followed by the upload instead of a
                // publish.
                service.saveVerticalToDb(payload, true, chatId);
                service.broadcastToUi(payload, "MESSAGE_UPDATE");
                ArrayList<FileUploadModel> uploads = new ArrayList<>();
                uploads.add(new FileUploadModel(fileName, file, payload));
                service.uploadFile(uploads);
            }
        });
    }

    /**
     * Content shared from another app or forwarded from the chat list, sent on opening.
     */
    private void sendSharedContent(Intent intent) {
        String text = intent.getStringExtra("SEND_TEXT");
        // Text, a single path and a list of URIs can all come in one intent; each is sent, in that
        // order.
        if (text != null && text.trim().length() > 0) {
            publish(newPayload(7, new Text(text), System.currentTimeMillis()));
        }
        String filePath = intent.getStringExtra("FILE_PATH");
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                sendFile(file, 0);
            }
        }
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("MULTIPLE_FILES");
        if (uris != null) {
            for (Uri uri : uris) {
                File copy = copyToSentFolder(uri);
                if (copy != null) {
                    sendFile(copy, 0);
                }
            }
        }
    }

    /**
     * Content from a picker or another app is copied into the app's "sent" folder, so the upload
     * and the message keep a file path of their own.
     */
    private File copyToSentFolder(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI is used as it is, with no copy.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        String name = null;
        Cursor cursor = null;
        try {
            // Takes the display name from the provider. A query error only leaves the name
            // unknown.
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Without a usable name, the file becomes "shared_" plus the current milliseconds, a dot
        // and the extension for the MIME type, or "bin" when none is known.
        if (name == null || !name.contains(".")) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            name = "shared_" + System.currentTimeMillis() + "." + (extension != null ? extension : "bin");
        }
        createDirectories();
        // Tries the external app folder first, and the cache folder if that can't be made.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "sent");
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(getCacheDir(), "sent");
            dir.mkdirs();
        }
        // A millisecond prefix keeps copies apart, and getName drops any path parts in the display
        // name.
        File target = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KiB blocks. Any I/O error gives null, so the caller sends nothing for
            // that item.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null) {
            // Several picks arrive as ClipData and a single one as getData; each copy is sent with
            // filter 0.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    File copy = copyToSentFolder(data.getClipData().getItemAt(i).getUri());
                    if (copy != null) {
                        sendFile(copy, 0);
                    }
                }
            } else {
                File copy = copyToSentFolder(data.getData());
                if (copy != null) {
                    sendFile(copy, 0);
                }
            }
        }
    }

    /**
     * 0 picture, 1 audio, 2 document, 3 video, 4 GIF; -1 for a type the chat doesn't take.
     */
    public static int checkIfExtAllowed(String ext) {
        // Case-insensitive. Null gives -1, like any unlisted type such as "mov".
        if (ext == null) {
            return -1;
        }
        switch (ext.toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
            case "png":
                return 0;
            case "wav":
            case "mp3":
            case "acc":
            case "aac":
            case "m4a":
                return 1;
            case "doc":
            case "docx":
            case "txt":
            case "pdf":
            case "ppt":
            case "pptx":
            case "xls":
            case "xlsx":
            case "zip":
            case "rtf":
            case "rar":
                return 2;
            case "3gp":
            case "3gpp":
            case "mpg":
            case "mpeg":
            case "mpe":
            case "mp4":
            case "avi":
                return 3;
            case "gif":
                return 4;
            default:
                return -1;
        }
    }

    // ------------------------------------------------------------------ input panel

    private void setupInput() {
        // Starts in text mode with every optional panel hidden.
        viewFlipper.setDisplayedChild(INPUT_TEXT);
        inputFragment.setVisibility(View.GONE);
        typing.setVisibility(View.GONE);
        textViewTime.setVisibility(View.GONE);
        relativeLayoutCallBar.setVisibility(View.GONE);
        imagePreviewWrapper.setVisibility(View.GONE);
        mHorizontalScrollView.setVisibility(View.GONE);
        progressBarAudio.setVisibility(View.GONE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the mic shows instead of send.
                boolean hasText = s.toString().trim().length() > 0;
                textButtonSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
                imageButtonMic.setVisibility(hasText ? View.GONE : View.VISIBLE);
                if (hasText && !isTypingSent) {
                    publishTyping(true);
                }
                // Every change restarts the 3 s idle timer, and clearing the field sends typing
                // false at once.
                handler.removeCallbacks(stopTyping);
                if (hasText) {
                    handler.postDelayed(stopTyping, 3000);
                } else if (isTypingSent) {
                    publishTyping(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field closes a keyboard fragment, so the soft keyboard and the
                // fragment don't both show.
                if (hasFocus) {
                    closeInputFragment();
                }
            }
        });
        textButtonSend.setVisibility(View.GONE);

        // Hold the mic to record a voice note, let go to pick its voice filter.
        imageButtonMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what keeps the UP and CANCEL events coming to
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A lift after less than 1 s, or a recorder failure, discards the file and
                    // skips the filter choice.
                    if (stopRecording(false)) {
                        showFilters();
                    }
                    return true;
                }
                return false;
            }
        });

        View[] wrappers = {viewWrapperNormal, viewWrapperAlien, viewWrapperStadium, viewWrapperRobot,
                viewWrapperBalloon, viewWrapperPace, viewWrapperFish, viewWrapperAccelerate};
        // Wrapper i selects filter i + 1, in the order normal, alien, stadium, robot, balloon,
        // pace, fish, accelerate.
        for (int i = 0; i < wrappers.length; i++) {
            final int filterNumber = i + 1;
            wrappers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(filterNumber);
                }
            });
        }
        findViewById(R.id.audio_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioStickerPress();
            }
        });
        findViewById(R.id.contact_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactShare();
            }
        });
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardRecording();
            }
        });
        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecording();
            }
        });
    }

    /** Shows the attach, sticker, GIF and discover buttons. */
    public void expandHorizontal() {
        // Toggles, so a second press hides the row again.
        mHorizontalScrollView.setVisibility(mHorizontalScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void stickerPress() {
        openInputFragment(new FragmentStickerTab());
    }

    /** The audio stickers, in the keyboard area. */
    public void audioStickerPress() {
        openInputFragment(new RecyclerAudioSticker());
    }

    public void emojiPress() {
        openInputFragment(new FragmentEmojiTab());
    }

    /** The GIF reactions, in the keyboard area. */
    public void gif() {
        openInputFragment(new RecyclerReactions());
    }

    /** The discover grid (food, movies, videos, deals, cabs, search). */
    public void discover() {
        openInputFragment(new FragmentInputSearchNew());
    }

    /** A contact card of someone on the app, picked over the messages. */
    public void contactShare() {
        pullKeyboardDown();
        openOverList(new FragmentContactShare());
    }

    /** Any file: pictures, documents, audio and video. */
    public void attach() {
        createDirectories();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Send a file"), PICK_FILE);
        } catch (RuntimeException e) {
            Utility.showToast(this, getString(R.string.excuse_please_file_missing_or_invalid));
        }
    }

    private void openInputFragment(Fragment fragment) {
        // replace keeps one keyboard fragment at a time, and commitAllowingStateLoss doesn't throw
        // when pressed after the state is saved.
        pullKeyboardDown();
        inputFragment.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.input_fragment, fragment)
                .commitAllowingStateLoss();
    }

    private void closeInputFragment() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.input_fragment);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
        inputFragment.setVisibility(View.GONE);
    }

    /** Hides the soft keyboard; the keyboard fragments stay. */
    public void pullKeyboardDown() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard, and with closeFragments also the keyboard fragments (a card was sent).
     */
    public void keyboardDown(boolean closeFragments) {
        pullKeyboardDown();
        if (closeFragments) {
            closeInputFragment();
        }
    }

    /**
     * Card search of one kind over the messages: 1 restaurants, 2 movies, 3 deals, 4 videos,
     * 5 GIFs, 6 stickers, 7 Groupon deals, 8 contacts.
     */
    public void startVerticalSearch(int vertical) {
        Fragment fragment = new FragmentVerticalSearch();
        Bundle bundle = new Bundle();
        bundle.putInt("VERTICAL", vertical);
        fragment.setArguments(bundle);
        openOverList(fragment);
    }

    /** GIFs for an emotion tag. */
    public void startEmoGIFSearch(String tag) {
        openTagSearch(tag);
    }

    /** GIFs for a reaction tag. */
    public void startReactionSearch(String tag) {
        openTagSearch(tag);
    }

    private void openTagSearch(String tag) {
        Fragment fragment = new FragmentsSearchTags();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        openOverList(fragment);
    }

    private void openOverList(Fragment fragment) {
        // Added to the back stack, so back removes it before doing anything else.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content,
                R.anim.slide_in_content, R.anim.slide_out_content);
        transaction.replace(R.id.content_holder, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /** The person's or group's profile over the messages. */
    public void profile() {
        // The bot has no profile.
        if (chatId.equals("bot")) {
            return;
        }
        Fragment fragment = isGroup ? new FragmentGroupProfile() : new FragmentPublicProfile();
        Bundle bundle = new Bundle();
        bundle.putString("SENDER_ID", chatId);
        fragment.setArguments(bundle);
        pullKeyboardDown();
        openOverList(fragment);
    }

    /** The same folders as the main screens make, for files this chat saves or sends. */
    public void createDirectories() {
        // mkdirs results are ignored, and folders that already exist are left as they are.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        String[] folders = {"Flochat Images", "Flochat profile pic", "Flochat File", "Flochat Documents",
                "Flochat Audio", "Flochat Video", "sent", "temp"};
        root.mkdirs();
        for (String folder : folders) {
            new File(root, folder).mkdirs();
        }
        // A .nomedia file keeps media scanners out of the profile-picture and sent folders.
        for (String folder : new String[]{"Flochat profile pic", "sent"}) {
            File nomedia = new File(new File(root, folder), ".nomedia");
            try {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ voice notes

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION);
            return;
        }
        createDirectories();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "sent");
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getCacheDir();
        }
        // The name is AUDIO_ plus the current milliseconds; AAC in an MPEG-4 container matches the
        // "m4a" extension that sendFile reads.
        recordingFile = new File(dir, "AUDIO_" + System.currentTimeMillis() + ".m4a");
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs exactly this order: source, format, encoder, output file,
            // prepare, start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            return;
        }
        // Set only after a successful start, because the clock and the 1 s check measure from
        // here.
        recordingStart = SystemClock.elapsedRealtime();
        viewFlipper.setDisplayedChild(INPUT_RECORDING);
        progressBarAudio.setVisibility(View.VISIBLE);
        handler.post(recordTicker);
    }

    /**
     * Ends a recording; true when it is long enough (1 s) to send. discard drops the file.
     */
    private boolean stopRecording(boolean discard) {
        // No recorder (the permission was just asked for, or the start failed) means there is
        // nothing to stop and no filter panel.
        if (mediaRecorder == null) {
            return false;
        }
        handler.removeCallbacks(recordTicker);
        progressBarAudio.setVisibility(View.GONE);
        // Measured before stop: for example, 0.6 s gives false and the file is deleted.
        boolean usable = SystemClock.elapsedRealtime() - recordingStart >= 1000;
        try {
            // stop() throws when no audio was captured, and that recording counts as unusable too.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            usable = false;
        }
        releaseRecorder();
        if (discard || !usable) {
            discardRecording();
            return false;
        }
        return true;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void showFilters() {
        // Every new recording starts on filter 1.
        selectFilter(1);
        viewFlipper.setDisplayedChild(INPUT_FILTERS);
    }

    /**
     * Marks one of the eight voice filters (1 normal ... 8 accelerate). The number travels with
     * the voice note and picks the picture its row shows.
     */
    private void selectFilter(int filterNumber) {
        selectedFilter = filterNumber;
        TextView[] labels = {textViewNormal, textViewAlien, textViewStadium, textViewRobot,
                textViewBalloon, textViewPace, textViewFish, textViewAccelerate};
        for (int i = 0; i < labels.length; i++) {
            // The chosen label is selected and opaque; the rest are at half alpha.
            labels[i].setSelected(i + 1 == filterNumber);
            labels[i].setAlpha(i + 1 == filterNumber ? 1f : 0.5f);
        }
    }

    private void sendRecording() {
        if (recordingFile != null && recordingFile.exists()) {
            // Sends with the chosen filter. Either way, the panel goes back to text input.
            sendFile(recordingFile, selectedFilter);
        }
        recordingFile = null;
        viewFlipper.setDisplayedChild(INPUT_TEXT);
    }

    private void discardRecording() {
        if (recordingFile != null && recordingFile.exists()) {
            recordingFile.delete();
        }
        recordingFile = null;
        viewFlipper.setDisplayedChild(INPUT_TEXT);
    }

    // ------------------------------------------------------------------ calls, block, secret

    private void setupCallButtons() {
        // Calls are offered only in one-to-one chats: not in groups, with the bot, or in a group
        // that was left.
        boolean canCall = !isGroup && !chatId.equals("bot") && !hasLeft;
        callButton.setVisibility(canCall ? View.VISIBLE : View.GONE);
        videoButton.setVisibility(canCall ? View.VISIBLE : View.GONE);
        teleportButton.setVisibility(canCall ? View.VISIBLE : View.GONE);
        // Strips the "secret" prefix, so secret chat "secret42" calls user "42".
        final String peerId = chatId.replace("secret", "");
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(peerId)).querySingle();
                Intent intent = new Intent(ActivityConversation.this, AudioConferenceCallingActivity.class);
                intent.putExtra("TO_ID", peerId);
                intent.putExtra("NAME", chatTitle);
                // The member row travels as the USER extra, and is null when the peer isn't
                // stored.
                intent.putExtra("USER", member);
                startActivity(intent);
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityConversation.this, VideoConferenceCallingActivity.class);
                intent.putExtra("TO_ID", peerId);
                startActivity(intent);
            }
        });
        teleportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityConversation.this, ConnectActivity.class);
                intent.putExtra("TITLE", chatTitle);
                intent.putExtra("SENDER_ID", peerId);
                intent.putExtra("THUMB", getIntent().getStringExtra("THUMB"));
                startActivity(intent);
            }
        });
        relativeLayoutCallBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ongoing-call bar reopens the video call screen with no extras.
                startActivity(new Intent(ActivityConversation.this, VideoConferenceCallingActivity.class));
            }
        });
    }

    /**
     * Blocked people and groups the user left get the block bar instead of the input.
     */
    private void showBlockState() {
        String peerId = chatId.replace("secret", "");
        // Groups are never shown as blocked, and a blocked peer takes precedence over having left.
        boolean blocked = !isGroup && isInBlockList(peerId);
        chatButton.setVisibility(View.GONE);
        if (blocked) {
            inputPanel.setVisibility(View.GONE);
            linearLayoutBlock.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.VISIBLE);
            blockInput.setText(getString(R.string.unblock_them_to_chat_));
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnblock();
                }
            });
        } else if (hasLeft) {
            inputPanel.setVisibility(View.GONE);
            linearLayoutBlock.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.GONE);
            blockInput.setText("You are no longer in this group");
        } else {
            inputPanel.setVisibility(View.VISIBLE);
            linearLayoutBlock.setVisibility(View.GONE);
        }
    }

    /** Whole entries of the comma separated block list. */
    private static boolean isInBlockList(String id) {
        String blockList = PreferenceUtils.getBlockList("");
        // Matches whole entries only: with the list "12,345", id "34" isn't blocked even though
        // the text contains it.
        for (String entry : blockList.split(",")) {
            if (entry.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void confirmUnblock() {
        final String peerId = chatId.replace("secret", "");
        new AlertDialog.Builder(this)
                .setMessage("Unblock " + chatTitle + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new list comes from Utility.getNewBlockList at confirmation time and
                        // is stored only after the server accepts it.
                        final String newBlockList = Utility.getNewBlockList(PreferenceUtils.getBlockList(""), peerId);
                        try {
                            new UserRequestsPresenter().postUserBlock(PreferenceUtils.getCurrentUserToken(null), newBlockList, peerId, false,
                                    new UserRequestsPresenter.ToBlockUser() {
                                        @Override
                                        public void onBlockSuccess() {
                                            // Both the person's and the secret chat's member rows
                                            // are unblocked, the broadcast carries IS_BLOCKED
                                            // "false", and showBlockState brings the input back.
                                            PreferenceUtils.setBlockList(newBlockList);
                                            ArrayList<String> ids = new ArrayList<>();
                                            ids.add(peerId);
                                            ids.add("secret" + peerId);
                                            for (String id : ids) {
                                                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
                                                if (member != null) {
                                                    member.isBlocked = false;
                                                    member.save();
                                                }
                                            }
                                            Intent intent = new Intent("INTENT_BLOCK_USER");
                                            intent.putStringArrayListExtra("USER_ID", ids);
                                            intent.putExtra("IS_BLOCKED", "false");
                                            LocalBroadcastManager.getInstance(ActivityConversation.this).sendBroadcast(intent);
                                            showBlockState();
                                        }

                                        @Override
                                        public void onBlockError() {
                                            // On failure the block bar stays in place.
                                            Utility.showToast(ActivityConversation.this, "Unblock failed");
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * A secret chat leaves nothing behind: its messages are deleted when the screen closes and
     * the chat list shows it as new.
     */
    private void clearSecretChat() {
        // Each stored message of the secret chat is deleted one by one.
        for (Chat chat : Crud.getUserChat(chatId)) {
            chat.delete();
        }
        Intent intent = new Intent("INTENT_CLEAR_SECRET_CHAT");
        intent.putExtra("USER_ID", chatId);
        intent.putExtra("chatObject", "Start a new conversation.");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ------------------------------------------------------------------ back

    public void backPress() {
        // Takes the same path as the system back key.
        onBackPressed();
    }

    public void backButon() {
        // Closes at once, skipping the overlay and keyboard-fragment steps of onBackPressed.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first pops an overlay from openOverList, then closes an open keyboard fragment, and
        // only then leaves the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (inputFragment.getVisibility() == View.VISIBLE) {
            closeInputFragment();
            return;
        }
        super.onBackPressed();
    }
}
