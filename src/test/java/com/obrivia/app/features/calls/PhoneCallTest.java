package com.obrivia.app.features.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Queue;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.videocalling.VideoCallingActivity;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import local.LocalServers;
import local.user.UserBackend;

/**
 * CALL-11: a phone call picked up while a video call is on closes the call screen. (Nothing in the
 * app starts this screen; the manifest declares it.)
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
        Jobs.close();
    }

    @Test
    public void pickingUpAPhoneCallClosesTheVideoCallScreen() {
        UserBackend.User eve = servers.user.addUser("+919866600011", "Eve", "eve" + System.nanoTime());
        Jobs.signIn(servers, "Ravi", "ravi");
        Application app = RuntimeEnvironment.getApplication();
        VideoCallingActivity screen = Robolectric.buildActivity(VideoCallingActivity.class,
                new Intent(app, VideoCallingActivity.class).putExtra("TO_ID", eve.id)).setup().get();

        // the phone rings: the system tells the manifest's receiver, which listens to the call state
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // Eve is told the call ended (code 8), queued for the broker while offline
        Jobs.await(() -> {
            Queue sent = SQLite.select().from(Queue.class).querySingle();
            return sent != null && eve.id.equals(sent.getTopic()) && sent.getPayload().contains("\"category\":37")
                    && sent.getPayload().contains("\"state\":8");
        });
    }
}
