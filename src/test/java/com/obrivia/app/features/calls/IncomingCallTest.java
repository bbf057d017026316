package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.obrivia.app.R;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.audiocalling.activity.IncomingCallActivity;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.mqtt.AudioCallHandler;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.RtcEngine;
import local.LocalServers;
import local.user.UserBackend;

/**
 * CALL-6/CALL-7: an audio call signal for a ringing room opens the incoming call screen; answering
 * opens the call screen, which joins the caller's room with the id the backend gave this user.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatService.bindable();
    }

    @After
    public void tearDown() {
        RtcEngine.destroy();
        Jobs.close();
    }

    @Test
    public void aRingingCallIsShownAndAnswered() {
        UserBackend.User me = servers.user.addUser("+919888800001", "Nia", "nia" + System.nanoTime());
        UserBackend.User caller = servers.user.addUser("+919888800002", "Raj", "raj" + System.nanoTime());
        // the caller's phone invites this user into its room
        String room = caller.id + "_" + System.currentTimeMillis();
        PreferenceUtils.setCurrentUserToken(caller.token);
        final List<ConferenceCallConnectResponseObject> connected = new ArrayList<>();
        new ConferenceCallRequestPresenter().conferenceConnect(new ConferenceCallRequestPresenter.ConferenceCallConnectInterface() {
            public void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> list) {
                connected.add(responseObject);
            }

            public void onCallConnectError() {
            }
        }, new ConferenceCallConnectRequest(new String[]{me.id}, 38, caller.username, System.currentTimeMillis(), room),
                new ArrayList<UserDetailModel>());
        Jobs.await(() -> !connected.isEmpty());
        int myAgoraId = connected.get(0).getRemoteAgoraId()[0];

        PreferenceUtils.setCurrentUserId(me.id);
        PreferenceUtils.setCurrentUserToken(me.token);
        PreferenceUtils.setCurrentUserUsername(me.username);
        // the chat service hands the signal (category 38, state 1) to the handler
        Application app = RuntimeEnvironment.getApplication();
        new AudioCallHandler(app, new Payload(38, caller.id, caller.name, new CategoryAudioCalling(room, 1),
                System.currentTimeMillis()));
        final Intent[] ringing = new Intent[1];
        Jobs.await(() -> (ringing[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IncomingCallActivity.class.getName(), ringing[0].getComponent().getClassName());
        assertEquals(myAgoraId, ringing[0].getIntExtra("agoraId", 0));

        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ringing[0]).setup().get();
        Jobs.tap(incoming.findViewById(R.id.accept));
        Intent answer = shadowOf(incoming).getNextStartedActivity();
        assertEquals(AudioConferenceCallingActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(answer.getBooleanExtra("IS_ANSWERED", false));
        assertEquals(caller.id, answer.getStringExtra("TO_ID"));

        AudioConferenceCallingActivity call = Robolectric.buildActivity(AudioConferenceCallingActivity.class, answer)
                .setup().get();
        // the callee's join is reported by the engine; then it may hang up
        Jobs.await(() -> call.findViewById(R.id.imagebutton_disconnect).isClickable());
        assertTrue(!call.isFinishing());
    }
}
