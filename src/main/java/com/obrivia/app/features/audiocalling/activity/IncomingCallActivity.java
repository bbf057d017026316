/*
 * Rings for one incoming audio call, video call or teleport and settles it at most once: answered,
 * declined, blocked, or missed when the caller stops or the ring timer runs out. onCreate reads
 * the type, caller and room id, shows the caller, registers for the local call broadcasts and
 * starts the ringtone with a countdown. Every outcome first passes the isHandled flag, so later
 * events are ignored. Answer and decline publish the new state to the caller over MQTT through a
 * short binding to the service, while a missed call only posts a notification. The room id has to
 * be read before any state is sent, since an empty one sends nothing.
 */
package com.obrivia.app.features.audiocalling.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.models.mqtt.Data;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.mqtt.category.CategoryTeleport;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.mqtt.AudioCallHandler;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.mqtt.TeleportHandler;
import com.obrivia.app.mqtt.VideoCallHandler;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Full-screen ringing for an incoming audio call, video call or teleport. The call handlers start
 * it after they stored the caller's payload (the "filter" payload) and the call data; accepting
 * opens the matching call screen in answering mode, which reads that stored data.
 *
 * The caller is told the outcome over MQTT with the call's own category: 3 answered, 4 declined.
 * When the caller gives up first (remove, disconnect or exit), or nobody answers within the ring
 * time, the ringing stops and the call becomes a missed call.
 */
public class IncomingCallActivity extends AppCompatActivity {

    /**
     * Extra naming the kind of call. Its value is one of the three constants below, and a missing
     * value is treated as AUDIO_CALL.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String AUDIO_CALL = "AUDIO_CALL";
    public static final String VIDEO_CALL = "VIDEO_CALL";
    public static final String TELEPORT = "TELEPORT";

    /**
     * As long as the caller's side rings before giving up.
     */
    static final long RING_TIME = 60000;

    private static final int STATE_ANSWERED = 3;
    private static final int STATE_DECLINED = 4;

    /**
     * Every use of these views checks them for null first.
     */
    TextView textViewHeader;
    TextView textViewHeaderTitle;
    TextView textViewNumber;
    SimpleDraweeView simpleDraweeView;
    CircularProgressView progressBarTimer;
    VideoView videoView;

    private String notificationType;
    private String callerId;
    private String callerName;
    /**
     * Starts empty and stays empty when the stored call data can't be read, which keeps
     * sendCallState from publishing anything.
     */
    private String roomId = "";
    private Ringtone ringtone;
    private CountDownTimer ringTimer;

    /**
     * Set once the call is answered, declined or over, so that only the first outcome counts.
     */
    private boolean isHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rings over the lock screen and wakes the display
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_incoming_call);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing type falls back to AUDIO_CALL before readRoomId runs, because the room id is
        // read from the stored payload of that type.
        notificationType = intent.getStringExtra(NOTIFICATION_TYPE);
        if (notificationType == null) {
            notificationType = AUDIO_CALL;
        }
        callerId = intent.getStringExtra(AudioCallHandler.CALLER_ID);
        callerName = intent.getStringExtra(AudioCallHandler.CALLER_NAME);
        roomId = readRoomId();

        showCaller();

        IntentFilter filter = new IntentFilter();
        // Registered only so that a second incoming call finds a receiver and is answered busy.
        filter.addAction("INTENT_CALL_INITIATED");
        filter.addAction("INTENT_CALL_REMOVED");
        filter.addAction("INTENT_CALL_DISCONNECTED");
        filter.addAction("INTENT_CALL_INITIATOR_LEFT");
        // Unregistered in onDestroy. Until then a remove, disconnect or initiator-left broadcast
        // ends the ringing as a missed call.
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, filter);

        startRinging();
    }

    private void showCaller() {
        // The name comes from the intent and is replaced by the stored member's name when that is
        // non-empty. The phone shows only when it is stored and isn't the text "null".
        String name = callerName == null ? "" : callerName;
        String phone = "";
        if (callerId != null) {
            // Looks the caller up by id in the local member table. An unknown caller keeps the
            // intent's name and an empty number.
            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(callerId)).querySingle();
            if (member != null) {
                if (member.name != null && !member.name.equals("")) {
                    name = member.name;
                }
                if (member.phone != null && !member.phone.equalsIgnoreCase("null")) {
                    phone = member.phone;
                }
            }
        }
        if (textViewHeader != null) {
            textViewHeader.setText(name);
        }
        if (textViewHeaderTitle != null) {
            textViewHeaderTitle.setText(titleFor(notificationType));
        }
        if (textViewNumber != null) {
            textViewNumber.setText(phone);
        }
    }

    /**
     * Any type other than video or teleport, null included, gets the audio title.
     */
    static String titleFor(String notificationType) {
        if (VIDEO_CALL.equals(notificationType)) {
            return "Incoming video call";
        } else if (TELEPORT.equals(notificationType)) {
            return "Wants to teleport with you";
        }
        return "Incoming audio call";
    }

    /**
     * The room of the ringing call, from the call data the handler stored.
     */
    private String readRoomId() {
        // Each branch parses the stored call data of its own type. A missing payload or missing
        // room id gives "", and so does any parse error through the catch.
        try {
            if (VIDEO_CALL.equals(notificationType)) {
                CategoryVideoCalling call = new Gson().fromJson(PreferenceUtils.getVideoCallPayload(""), new TypeToken<CategoryVideoCalling>() {
                }.getType());
                return call == null || call.getRoomId() == null ? "" : call.getRoomId();
            } else if (TELEPORT.equals(notificationType)) {
                CategoryTeleport call = new Gson().fromJson(PreferenceUtils.getTeleportPayload(""), new TypeToken<CategoryTeleport>() {
                }.getType());
                return call == null || call.getRoomId() == null ? "" : call.getRoomId();
            } else {
                CategoryAudioCalling call = new Gson().fromJson(PreferenceUtils.getAudioCallPayload(""), new TypeToken<CategoryAudioCalling>() {
                }.getType());
                return call == null || call.getRoomId() == null ? "" : call.getRoomId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void startRinging() {
        try {
            // A ringtone failure is only logged; the countdown still starts, so the call can still
            // go missed.
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressBarTimer != null) {
            // The bar counts whole seconds. It starts at a max of 60, then onTick sets the seconds
            // left: for example, 45300 ms left shows 45.
            progressBarTimer.setMaxProgress(RING_TIME / 1000);
            progressBarTimer.setProgress(RING_TIME / 1000);
        }
        ringTimer = new CountDownTimer(RING_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progressBarTimer != null) {
                    progressBarTimer.setProgress(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                // Runs after RING_TIME with no answer. missed returns at once if the call was
                // already handled.
                missed();
            }
        };
        ringTimer.start();
    }

    private void stopRinging() {
        // Also called from onDestroy, so the timer can't fire missed on a closed screen.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (ringTimer != null) {
            ringTimer.cancel();
        }
    }

    /**
     * The caller gave up or nobody answered: the call is logged as missed and the screen closes.
     */
    void missed() {
        // Both the timer and the receiver can arrive here; only the first one passes.
        if (isHandled) {
            return;
        }
        isHandled = true;
        stopRinging();
        // The notification uses the intent's name, not the member-table name shown on screen, and
        // it may get an empty room id.
        String name = callerName == null ? "" : callerName;
        if (VIDEO_CALL.equals(notificationType)) {
            VideoCallHandler.showNotification(this, name, roomId);
        } else if (TELEPORT.equals(notificationType)) {
            TeleportHandler.showNotification(this, name, roomId);
        } else {
            AudioCallHandler.showNotification(this, name, roomId);
        }
        finish();
    }

    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The initiated action does nothing here.
            if (intent == null || intent.getAction() == null || intent.getAction().equals("INTENT_CALL_INITIATED")) {
                return;
            }
            // A signal for another room is not about this call.
            Payload payload = (Payload) intent.getSerializableExtra("payload");
            // Only a payload naming another sender is dropped. A broadcast without a payload or
            // sender counts as this call.
            if (payload != null && payload.senderId != null && callerId != null && !callerId.equals(payload.senderId)) {
                return;
            }
            missed();
        }
    };

    public void onAcceptClick() {
        if (isHandled) {
            return;
        }
        // Set before anything else, so a late receiver or timer event can't turn the answered call
        // into a missed one.
        isHandled = true;
        stopRinging();
        // Published before the call screen opens. It sends nothing when the room id or the current
        // user is unknown.
        sendCallState(STATE_ANSWERED);

        Intent intent;
        if (VIDEO_CALL.equals(notificationType)) {
            new SingletonCleverTap("Video Call Answered", "Clicked");
            intent = new Intent(this, VideoConferenceCallingActivity.class);
        } else if (TELEPORT.equals(notificationType)) {
            new SingletonCleverTap("Teleport Answered", "Clicked");
            intent = new Intent(this, ConnectActivity.class);
            intent.putExtra("TITLE", callerName);
            intent.putExtra("SENDER_ID", callerId);
        } else {
            new SingletonCleverTap("Audio Call Answered", "Clicked");
            intent = new Intent(this, AudioConferenceCallingActivity.class);
        }
        // The call screen gets the caller as TO_ID and IS_ANSWERED true. The stored payloads stay,
        // since the answering screen reads them.
        intent.putExtra("TO_ID", callerId);
        intent.putExtra("IS_ANSWERED", true);
        // agoraId is passed on only when the ringing intent had it. Because hasExtra guards the
        // read, the default 1 never comes into play.
        if (getIntent().hasExtra("agoraId")) {
            intent.putExtra("agoraId", getIntent().getIntExtra("agoraId", 1));
        }
        startActivity(intent);
        finish();
    }

    public void onDeclineClick() {
        if (isHandled) {
            return;
        }
        isHandled = true;
        stopRinging();
        sendCallState(STATE_DECLINED);
        // Only decline clears the stored payloads; missed and accept leave them.
        clearStoredCall();
        finish();
    }

    /**
     * Silences the ringing; the call keeps waiting for an answer.
     */
    public void onMuteWrapperClick() {
        // The ring timer keeps running, so an unanswered call still becomes missed after
        // RING_TIME.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * After a confirmation the caller is blocked (on the server, then locally) and the call is
     * declined.
     */
    public void onBlockUserClick() {
        // Without a caller id there is nothing to block.
        if (callerId == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Block " + (callerName == null ? "" : callerName) + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockCaller();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void blockCaller() {
        final String blockList = PreferenceUtils.getBlockList("");
        // The list is split into whole ids. If the caller is already blocked, the call is only
        // declined and the server isn't called.
        if (java.util.Arrays.asList(blockList.split(",")).contains(callerId)) {
            onDeclineClick();
            return;
        }
        // The new list from Utility.getNewBlockList is stored locally only after the server
        // accepts it.
        final String newBlockList = Utility.getNewBlockList(blockList, callerId);
        try {
            // The call keeps ringing while the request runs. isHandled is set only when
            // onBlockSuccess goes on to decline.
            new UserRequestsPresenter().postUserBlock(PreferenceUtils.getCurrentUserToken(null), newBlockList, callerId, true,
                    new UserRequestsPresenter.ToBlockUser() {
                        @Override
                        public void onBlockSuccess() {
                            PreferenceUtils.setBlockList(newBlockList);
                            ArrayList<String> ids = new ArrayList<>();
                            ids.add(callerId);
                            // Both the person and their secret chat id are marked blocked, for
                            // example "42" and "secret42". The broadcast carries both ids, with
                            // IS_BLOCKED as the string "true".
                            ids.add("secret" + callerId);
                            for (String id : ids) {
                                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
                                if (member != null) {
                                    member.isBlocked = true;
                                    member.save();
                                }
                            }
                            Intent intent = new Intent("INTENT_BLOCK_USER");
                            intent.putStringArrayListExtra("USER_ID", ids);
                            intent.putExtra("IS_BLOCKED", "" + true);
                            LocalBroadcastManager.getInstance(IncomingCallActivity.this).sendBroadcast(intent);
                            onDeclineClick();
                        }

                        @Override
                        public void onBlockError() {
                            // A failed block leaves the call ringing and unanswered.
                            Toast.makeText(IncomingCallActivity.this, "Block failed", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the stored payloads of the declined call, as the call screens do when a call ends.
     */
    private void clearStoredCall() {
        if (VIDEO_CALL.equals(notificationType)) {
            PreferenceUtils.removeVideoFilterCallPayload();
            PreferenceUtils.removeVideoCallPayload();
        } else if (TELEPORT.equals(notificationType)) {
            PreferenceUtils.removeTeleportFilterPayload();
            PreferenceUtils.removeTeleportPayload();
        } else {
            PreferenceUtils.removeAudioFilterCallPayload();
            PreferenceUtils.removeAudioCallPayload();
        }
    }

    /**
     * The payload telling the caller about this call's new state: category 37 video, 38 audio,
     * 39 teleport.
     */
    static Payload callStatePayload(String notificationType, String roomId, int state, String userId, String username) {
        // The category follows the call type, and the data carries the room id and state. Unknown
        // types count as audio.
        int category;
        Data data;
        if (VIDEO_CALL.equals(notificationType)) {
            category = 37;
            data = new CategoryVideoCalling(roomId, state);
        } else if (TELEPORT.equals(notificationType)) {
            category = 39;
            data = new CategoryTeleport(roomId, state, "-1");
        } else {
            category = 38;
            data = new CategoryAudioCalling(roomId, state);
        }
        // The payload is stamped with the current time in milliseconds.
        return new Payload(category, userId, username, data, System.currentTimeMillis());
    }

    private void sendCallState(final int state) {
        final String userId = PreferenceUtils.getCurrentUserId("");
        final String username = PreferenceUtils.getCurrentUserUsername("");
        // Nothing is published if the caller, user id, username or room id is missing.
        if (callerId == null || userId.equals("") || username.equals("") || roomId.equals("")) {
            return;
        }
        final Payload payload = callStatePayload(notificationType, roomId, state, userId, username);
        // The binding goes through the application context so it isn't tied to this activity,
        // which finishes right after this call.
        final Context appContext = getApplicationContext();
        // Flag 0: the message goes out only while the MQTT service runs.
        appContext.bindService(new Intent(appContext, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                mqttService.publishMessage(callerId, payload);
                // Unbinds after the single publish.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    @Override
    public void onBackPressed() {
        // Back only silences the ringing: the call is answered or declined with the buttons.
        onMuteWrapperClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the ringtone and timer whichever way the screen closes, including the finish after
        // answer or decline.
        stopRinging();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
        super.onDestroy();
    }
}
