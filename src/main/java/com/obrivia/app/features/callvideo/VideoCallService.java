/*
 * Runs the call's Agora session in the background and keeps the participant map that the call
 * screen draws. onStartCommand stops the service, joins the room of an answered call, or creates a
 * new room as the caller; joinChannel registers this service for engine events before joining.
 * Join, user-joined and user-offline events update mapOfId. changeUI sends that map to
 * VideoCallActivity by local broadcast, or starts the activity after a join when it is not
 * visible. The engine, worker and event handler are all reached through the application's worker
 * thread, which onStartCommand creates when it is absent.
 */
package com.obrivia.app.features.callvideo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.agora.openvcall.model.AGEventHandler;
import com.obrivia.app.agora.openvcall.model.EngineConfig;
import com.obrivia.app.agora.openvcall.model.MyEngineEventHandler;
import com.obrivia.app.agora.openvcall.model.WorkerThread;
import com.obrivia.app.agora.propeller.preprocessing.VideoPreProcessing;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoCallService extends Service implements AGEventHandler, ConferenceCallRequestPresenter.ConferenceCallConnectInterface {
    public static final String UPDATE_UI = "UPDATE_UI";
    private LocalBinder<VideoCallService> mBinder;
    private String firstUser;
    private boolean initiator = false;
    /**
     * Static, so it is shared by all instances; it is set from the joined channel and used for
     * user lookups in onUserJoined.
     */
    private static String roomId;
    private VideoPreProcessing mVideoPreProcessing;
    /**
     * App user id to Agora uid for everyone in the room, current user included; it is sent whole
     * as the MAP extra.
     */
    private HashMap<String, Integer> mapOfId = new HashMap<>();
    ConferenceCallRequestPresenter conferencePresenter;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new LocalBinder<>(this);
        conferencePresenter = new ConferenceCallRequestPresenter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All later engine calls go through this worker thread, so it is created before any branch
        // can join.
        if (worker() == null) {
            ((MainApplication) getApplication()).initWorkerThread();
        }

        if (intent != null && intent.getAction() != null && intent.getAction().equals("hang_up_action")) {
            stopForeground(true);
            stopSelf();
        } else if (intent != null && intent.getBooleanExtra("IS_ANSWERED", false) && !PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
            initiator = false;
            CategoryVideoCalling callingPayload = new Gson().fromJson(PreferenceUtils.getVideoCallPayload(""), new TypeToken<CategoryVideoCalling>() {
            }.getType());
            Payload filterPayload = new Gson().fromJson(PreferenceUtils.getVideoCallFilterPayload(""), new TypeToken<Payload>() {
            }.getType());
            joinChannel(callingPayload.getRoomId(), intent.getIntExtra("agoraId", 1));
        } else if (intent != null && !intent.getBooleanExtra("IS_ANSWERED", false)) {
            // Caller path: the channel name is the current user id, an underscore and the current
            // time in milliseconds, such as u7_12345, and the caller joins with uid 1.
            initiator = true;
            firstUser = intent.getStringExtra("TO_ID");
            joinChannel(PreferenceUtils.getCurrentUserId("") + "_" + System.currentTimeMillis(), 1);
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    /**
     * The handler is added before the join so that the join result reaches onJoinChannelSuccess.
     */
    public void joinChannel(String channelName, int uid) {
        addEventHandler();
        worker().joinChannel(channelName, uid);
        initPreProcessing();
    }

    public void addEventHandler() {
        event().addEventHandler(this);
    }

    @Override
    public void onDestroy() {
        if (worker() != null) {
            event().removeEventHandler(this);
        }
        super.onDestroy();
    }

    public void initPreProcessing() {
        if (mVideoPreProcessing == null)
            mVideoPreProcessing = new VideoPreProcessing();
        // The preprocessing object is created once and reused on later joins.
        mVideoPreProcessing.enablePreProcessing(true);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again after all have unbound; VideoCallActivity binds and unbinds once per tile.
        return true;
    }

    public RtcEngine rtcEngine() {
        return ((MainApplication) getApplication()).getWorkerThread().getRtcEngine();
    }

    public final WorkerThread worker() {
        return ((MainApplication) getApplication()).getWorkerThread();
    }

    public final EngineConfig config() {
        return ((MainApplication) getApplication()).getWorkerThread().getEngineConfig();
    }

    public final MyEngineEventHandler event() {
        return ((MainApplication) getApplication()).getWorkerThread().eventHandler();
    }


    @Override
    public void onError(int err) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Records the current user under uid 1, then shows or refreshes the call screen.
        roomId = channel;
        mapOfId.put(PreferenceUtils.getCurrentUserId(""), 1);
        changeUI(true);
        if (initiator) {
            // Only the caller notifies the callee. The part of the room name after the first
            // underscore is parsed as a long, so u7_12345 gives 12345. The callee's name, id and
            // thumb come from the local FloMember table, which is expected to hold a row for
            // firstUser.
            ConferenceCallConnectRequest request = new ConferenceCallConnectRequest(new String[]{firstUser}, 37, PreferenceUtils.getCurrentUserUsername(""), Long.parseLong(roomId.split("_")[1]), null);
            FloMember callee = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(firstUser)).querySingle();
            UserDetailModel calleeDetail = new UserDetailModel(callee.name, callee.id, callee.thumb);
            conferencePresenter.conferenceConnect(this, request, Arrays.asList(calleeDetail));
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onExtraCallback(int type, Object... data) {

    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // The app user id for this Agora uid is looked up through the presenter with the room id
        // and uid. The pair is added and the screen updated only on success, so a failed lookup
        // leaves that user without a tile.
        conferencePresenter.getUserDetail(new ConferenceCallRequestPresenter.GetUserDetailInterface() {
            @Override
            public void onGetUserDetailSuccess(GetUserResponseObject getUserResponseObject, int id) {
                mapOfId.put(getUserResponseObject.getId(), id);
                changeUI(false);
            }

            @Override
            public void onGetUserDetailError() {

            }
        }, new GetUserRequest(roomId, uid));
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Removes every entry holding this uid, duplicates included; each Integer value is unboxed
        // for the comparison.
        for (Iterator<Map.Entry<String, Integer>> it = mapOfId.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> map = it.next();
            if (map.getValue() == uid) {
                it.remove();
            }
        }
        changeUI(false);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
    }

    @Override
    public void onConnectionInterrupted() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> userDetailModels) {

    }

    @Override
    public void onCallConnectError() {

    }

    /**
     * Holds the service weakly, so getService returns null once the service has been collected;
     * getService must not be called after close, because mService is then null.
     */
    public class LocalBinder<S> extends Binder {
        private WeakReference<S> mService;

        public LocalBinder(S service) {
            mService = new WeakReference<S>(service);
        }

        public S getService() {
            return mService.get();
        }

        public void close() {
            mService = null;
        }
    }

    /**
     * When the screen is visible, the current map is broadcast. When it is hidden, only a join
     * (isCaller true) launches it; user join and leave changes are not sent until the next update
     * after it is shown.
     */
    private void changeUI(boolean isCaller) {
        if (VideoCallActivity.isActivityVisible) {
            Intent intent = new Intent(UPDATE_UI);
            intent.putExtra("MAP", mapOfId);
            LocalBroadcastManager.getInstance(VideoCallService.this).sendBroadcast(intent);
        } else {
            if (isCaller) {
                Intent intent = new Intent(this, VideoCallActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MAP", mapOfId);
                startActivity(intent);
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
