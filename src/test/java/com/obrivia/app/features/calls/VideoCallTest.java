package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.callvideo.VideoCallActivity;
import com.obrivia.app.features.callvideo.VideoCallService;
import com.obrivia.app.features.videocalling.VideoCallingActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import local.LocalServers;
import local.user.UserBackend;

/**
 * The video button calls a contact: the screen starts and binds the call service,
 * which joins the room through the worker thread and invites the callee; hanging up ends both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoCallTest {

    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ChatService.bindable();
    }

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).deInitWorkerThread();
        Jobs.close();
    }

    /** The call service as Android runs it for the screen's startService and bindService. */
    static ServiceController<VideoForegroundService> callService(Application app) {
        ServiceController<VideoForegroundService> service = Robolectric.buildService(VideoForegroundService.class).create();
        Intent bind = new Intent(app, VideoForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoForegroundService.class), service.get().onBind(bind));
        // Android runs the start command before it hands out the binding
        service.startCommand(0, 1);
        return service;
    }

    @Test
    public void aVideoCallOfEightShowsTheFirstSevenOnItsTiles() throws Exception {
        UserBackend.User me = Jobs.signIn(servers, "Ravi", "ravi");
        List<Broker.Peer> peers = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            peers.add(new Broker.Peer("Peer" + i));
        }
        FloMember callee = new FloMember();
        callee.id = peers.get(0).id;
        callee.name = "Peer0";
        callee.username = peers.get(0).username;
        callee.save();

        // the call service joins its room and opens the call screen with who is in it
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VideoCallService> service = Robolectric.buildService(VideoCallService.class,
                new Intent(app, VideoCallService.class).putExtra("TO_ID", callee.id)).create();
        Intent bind = new Intent(app, VideoCallService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoCallService.class), service.get().onBind(bind));
        service.startCommand(0, 1);
        Payload ring = peers.get(0).next();
        String room = new JsonParser().parse(Payload.dataToString(ring.data)).getAsJsonObject().get("roomId").getAsString();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), opened.getComponent().getClassName());
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, opened).setup().get();

        // six more are invited to the room, and all seven join it
        String[] others = new String[6];
        for (int i = 1; i < 7; i++) {
            others[i - 1] = peers.get(i).id;
        }
        new ConferenceCallRequestPresenter().conferenceConnect(new ConferenceCallRequestPresenter.ConferenceCallConnectInterface() {
            public void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> list) {
            }

            public void onCallConnectError() {
            }
        }, new ConferenceCallConnectRequest(others, 37, me.username, System.currentTimeMillis(), room), new ArrayList<UserDetailModel>());
        Jobs.await(() -> servers.user.agoraIdOf(room, peers.get(6).id) != 0);
        for (Broker.Peer peer : peers) {
            peer.joinCall(room, servers.user.agoraIdOf(room, peer.id));
        }
        // the service tells the screen of all eight; it shows seven, each on its own tile
        final int[] told = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = ((Map<?, ?>) intent.getSerializableExtra("MAP")).size();
            }
        }, new IntentFilter(VideoCallService.UPDATE_UI));
        Jobs.await(() -> told[0] == 8);
        for (int tile : new int[]{R.id.face1, R.id.face2, R.id.face3, R.id.face4, R.id.face5, R.id.face6, R.id.face7}) {
            assertEquals(1, ((ViewGroup) screen.findViewById(tile)).getChildCount());
        }
        assertFalse(screen.isFinishing());
        for (Broker.Peer peer : peers) {
            peer.leaveCall(room, servers.user.agoraIdOf(room, peer.id));
            peer.close();
        }
    }

    @Test
    public void callerStartsTheServiceJoinsInvitesAndHangsUp() {
        UserBackend.User eve = servers.user.addUser("+919866600001", "Eve", "eve" + System.nanoTime());
        UserBackend.User me = Jobs.signIn(servers, "Ravi", "ravi");
        FloMember contact = new FloMember();
        contact.id = eve.id;
        contact.name = "Eve";
        contact.username = eve.username;
        contact.save();

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VideoForegroundService> service = callService(app);
        // as the call log's video button starts it
        VideoConferenceCallingActivity screen = Robolectric.buildActivity(VideoConferenceCallingActivity.class,
                new Intent(app, VideoConferenceCallingActivity.class).putExtra("TO_ID", eve.id)).setup().get();
        assertEquals(VideoForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        CallLog log = SQLite.select().from(CallLog.class).querySingle();
        assertEquals(eve.id, log.getCallee());
        assertTrue(log.roomId.startsWith(me.id + "_"));

        Jobs.tap(screen.findViewById(R.id.imagebutton_disconnect));
        assertTrue(screen.isFinishing());
    }

    /** The next note of the screen's engine in a room of this caller: {topic, body}. */
    private static String[] nextNote(Broker.Peer peer, String caller) throws Exception {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            String[] message = peer.received.poll(20, TimeUnit.MILLISECONDS);
            if (message != null && message[0].startsWith("rtc/" + caller + "_")) {
                return message;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no note of the screen's engine");
    }

    @Test
    public void hangingUpTheOlderVideoScreenLeavesItsRoom() throws Exception {
        UserBackend.User me = Jobs.signIn(servers, "Ravi", "ravi");
        Broker.Peer eve = new Broker.Peer("Eve");
        // who is in a room: each engine notes itself under rtc/ROOM/
        eve.subscribe("rtc/+/+");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoCallingActivity> screen = Robolectric.buildActivity(VideoCallingActivity.class,
                new Intent(app, VideoCallingActivity.class).putExtra("TO_ID", eve.id)).setup();
        String[] joined = nextNote(eve, me.id);
        assertFalse(joined[1].isEmpty());

        Jobs.tap(screen.get().findViewById(R.id.imagebutton_disconnect));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // the screen's engine has left the room
        String[] left = nextNote(eve, me.id);
        assertEquals(joined[0], left[0]);
        assertTrue(left[1].isEmpty());
        eve.close();
    }
}
