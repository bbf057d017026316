package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.Queue;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.audiocalling.services.ForegroundService;
import com.obrivia.app.features.videocalling.VideoCallingActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import io.agora.rtc.RtcEngine;
import local.LocalServers;
import local.user.UserBackend;

/**
 * A phone call picked up while an in-app call is on ends it and tells the other side: the
 * audio call screen, the video call (its service and screen), the older video screen and the older
 * audio call service (nothing in the app starts those two; the manifest declares them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PhoneCallTest {

    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ChatService.bindable();
    }

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).deInitWorkerThread();
        RtcEngine.destroy();
        Jobs.close();
    }

    private static FloMember contact(UserBackend.User u) {
        FloMember m = new FloMember();
        m.id = u.id;
        m.name = u.name;
        m.username = u.username;
        m.save();
        return m;
    }

    /** The phone rings: the system tells the manifest's receiver, which listens to the call state. */
    private static TelephonyManager phoneRings() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        return phone;
    }

    private static void pickedUp(TelephonyManager phone) {
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
    }

    /** The callee is told the call ended (code 8), queued for the broker while offline. */
    private static void toldEnded(UserBackend.User callee, int category) {
        Jobs.await(() -> {
            for (Queue sent : SQLite.select().from(Queue.class).queryList()) {
                if (callee.id.equals(sent.getTopic()) && sent.getPayload().contains("\"category\":" + category)
                        && sent.getPayload().contains("\"state\":8")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pickingUpAPhoneCallClosesTheVideoCallScreen() {
        UserBackend.User eve = servers.user.addUser("+919866600011", "Eve", "eve" + System.nanoTime());
        Jobs.signIn(servers, "Ravi", "ravi");
        Application app = RuntimeEnvironment.getApplication();
        VideoCallingActivity screen = Robolectric.buildActivity(VideoCallingActivity.class,
                new Intent(app, VideoCallingActivity.class).putExtra("TO_ID", eve.id)).setup().get();

        TelephonyManager phone = phoneRings();
        assertFalse(screen.isFinishing());
        pickedUp(phone);
        assertTrue(screen.isFinishing());
        toldEnded(eve, 37);
    }

    @Test
    public void pickingUpAPhoneCallEndsARunningAudioCall() {
        UserBackend.User eve = servers.user.addUser("+919866600021", "Eve", "eve" + System.nanoTime());
        Jobs.signIn(servers, "Ravi", "ravi");
        Application app = RuntimeEnvironment.getApplication();
        // as the call log's audio button starts it; the room is joined a second later
        AudioConferenceCallingActivity screen = Robolectric.buildActivity(AudioConferenceCallingActivity.class,
                new Intent(app, AudioConferenceCallingActivity.class).putExtra("TO_ID", eve.id).putExtra("NAME", "Eve")
                        .putExtra("USER", contact(eve))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);

        pickedUp(phoneRings());
        assertTrue(screen.isFinishing());
        toldEnded(eve, 38);
    }

    @Test
    public void pickingUpAPhoneCallEndsARunningVideoCall() {
        UserBackend.User eve = servers.user.addUser("+919866600031", "Eve", "eve" + System.nanoTime());
        Jobs.signIn(servers, "Ravi", "ravi");
        contact(eve);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VideoForegroundService> service = VideoCallTest.callService(app);
        VideoConferenceCallingActivity screen = Robolectric.buildActivity(VideoConferenceCallingActivity.class,
                new Intent(app, VideoConferenceCallingActivity.class).putExtra("TO_ID", eve.id)).setup().get();
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);

        pickedUp(phoneRings());
        // the service ended the call and stopped itself; Android then destroys it, which closes the screen
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        toldEnded(eve, 37);
    }

    @Test
    public void pickingUpAPhoneCallTellsTheCalleeOfTheOlderAudioCallService() {
        UserBackend.User eve = servers.user.addUser("+919866600041", "Eve", "eve" + System.nanoTime());
        Jobs.signIn(servers, "Ravi", "ravi");
        Application app = RuntimeEnvironment.getApplication();
        // as the older audio call screen starts it for its callee
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                new Intent(app, ForegroundService.class).putExtra("TO_ID", eve.id)).create().startCommand(0, 1);
        assertEquals(eve.id, SQLite.select().from(CallLog.class).querySingle().getCallee());

        pickedUp(phoneRings());
        toldEnded(eve, 38);
        service.destroy();
    }
}
