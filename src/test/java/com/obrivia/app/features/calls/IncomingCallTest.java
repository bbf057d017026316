package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.audiocalling.activity.IncomingCallActivity;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.ui.onboarding.InviteTest;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.RtcEngine;
import local.user.UserBackend;

/**
 * A call placed by another user rings this one on the home screen (the backend
 * rings it over the broker); answering opens the call screen in the caller's room, declining
 * closes the ring, and the caller hears each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private UserBackend.User me;
    private Broker.Peer raj;
    private ActivityController<IncomingCallActivity> ringing;

    @Before
    public void setUp() throws Exception {
        me = Broker.signIn();
        MainApplication.payload = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new InviteTest.AddressBook());
        Broker.serveBinds(Broker.connect());
        raj = new Broker.Peer("Raj");
    }

    @After
    public void tearDown() throws Exception {
        raj.close();
        // the finished ring screen goes, as Android destroys it (its receiver would answer the next test's ring busy)
        if (ringing != null) {
            ringing.pause().stop().destroy();
        }
        RtcEngine.destroy();
    }

    /** Raj's phone calls this user (category 38, its own room); returns the ringing screen. */
    private IncomingCallActivity ringFromRaj() throws Exception {
        final List<ConferenceCallConnectResponseObject> connected = new ArrayList<>();
        PreferenceUtils.setCurrentUserToken(raj.token);
        new ConferenceCallRequestPresenter().conferenceConnect(new ConferenceCallRequestPresenter.ConferenceCallConnectInterface() {
            public void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> list) {
                connected.add(responseObject);
            }

            public void onCallConnectError() {
            }
        }, new ConferenceCallConnectRequest(new String[]{me.id}, 38, raj.username, System.currentTimeMillis(),
                raj.id + "_" + System.currentTimeMillis()), new ArrayList<UserDetailModel>());
        PreferenceUtils.setCurrentUserToken(me.token);
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] rang = new Intent[1];
        Broker.await("the ring", () -> {
            Intent next;
            while (rang[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(IncomingCallActivity.class.getName())) {
                    rang[0] = next;
                }
            }
            return rang[0] != null && !connected.isEmpty();
        });
        // the call is delivered, not answered busy
        assertEquals(2, state(raj.next()));
        assertEquals(connected.get(0).getRemoteAgoraId()[0], rang[0].getIntExtra("agoraId", 0));
        ringing = Robolectric.buildActivity(IncomingCallActivity.class, rang[0]).setup();
        return ringing.get();
    }

    private static int state(Payload payload) {
        return new com.google.gson.JsonParser().parse(Payload.dataToString(payload.data)).getAsJsonObject().get("state").getAsInt();
    }

    @Test
    public void aCallRingsOnTheLandingAndIsAnswered() throws Exception {
        PreferenceUtils.setCountryCode("IN");
        Robolectric.buildActivity(ActivityLanding.class).setup();
        IncomingCallActivity incoming = ringFromRaj();
        Jobs.tap(incoming.findViewById(R.id.accept));
        assertEquals(3, state(raj.next()));
        Intent answer = shadowOf(incoming).getNextStartedActivity();
        assertEquals(AudioConferenceCallingActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(answer.getBooleanExtra("IS_ANSWERED", false));
        assertEquals(raj.id, answer.getStringExtra("TO_ID"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCallRingsOnTheChatHomeAndIsDeclined() throws Exception {
        Robolectric.buildActivity(ActivityChat.class).setup();
        IncomingCallActivity incoming = ringFromRaj();
        // on a phone Decline and Mute each show their own word, clear of the other controls' words
        int[] controls = {R.id.block_user, R.id.decline, R.id.accept, R.id.mute_wrapper};
        String[] words = {"Block user", "Decline", "Accept", "Mute"};
        Rect[] at = new Rect[controls.length];
        for (int i = 0; i < controls.length; i++) {
            TextView control = incoming.findViewById(controls[i]);
            Jobs.assertSeen(control);
            assertEquals(words[i], control.getText().toString());
            at[i] = new Rect();
            assertTrue(control.getGlobalVisibleRect(at[i]));
            for (int j = 0; j < i; j++) {
                assertFalse(Rect.intersects(at[i], at[j]));
            }
        }
        Jobs.tap(incoming.findViewById(R.id.decline));
        assertEquals(4, state(raj.next()));
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void blockingACallerWhoseIdALongerBlockedIdHoldsBlocksThem() throws Exception {
        Robolectric.buildActivity(ActivityLanding.class).setup();
        PreferenceUtils.setBlockList(raj.id + "7");
        IncomingCallActivity incoming = ringFromRaj();
        Jobs.tap(incoming.findViewById(R.id.block_user));
        Jobs.tap(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Broker.await("the block", () -> PreferenceUtils.getBlockList("").equals(raj.id + "7," + raj.id));
    }
}
