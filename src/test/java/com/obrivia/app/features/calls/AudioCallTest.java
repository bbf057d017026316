package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.DialogFeedback;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.agora.rtc.RtcEngine;
import local.LocalServers;
import local.user.UserBackend;

/**
 * CALL-1: the call log's audio button calls a contact: the room is joined and the callee invited (the backend
 * rings them); the callee's join shows; after the call the rating screen opens (CALL-10).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {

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

    private static FloMember contact(UserBackend.User u, String presence) {
        FloMember m = new FloMember();
        m.id = u.id;
        m.name = u.name;
        m.username = u.username;
        m.phone = u.phone;
        m.presence = presence;
        m.save();
        return m;
    }

    private static AudioConferenceCallingActivity call(FloMember to) {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), AudioConferenceCallingActivity.class)
                .putExtra("TO_ID", to.id).putExtra("NAME", to.name).putExtra("USER", to);
        AudioConferenceCallingActivity screen = Robolectric.buildActivity(AudioConferenceCallingActivity.class, call)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        return screen;
    }

    @Test
    public void peopleAreAddedToARunningCallFromRecentlyActiveContacts() {
        Jobs.signIn(servers, "Ira", "ira");
        FloMember dev = contact(servers.user.addUser("+919855500011", "Dev", "dev" + System.nanoTime()), "1:200");
        FloMember zoe = contact(servers.user.addUser("+919855500012", "Zoe", "zoe" + System.nanoTime()), "2:13");
        contact(servers.user.addUser("+919855500013", "Old", "old" + System.nanoTime()), "1:100");
        AudioConferenceCallingActivity screen = call(dev);

        Jobs.tap(screen.findViewById(R.id.imagebutton_add_user));
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.recycler_video_call_contact_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // "status:days" 1:200 and 2:13 qualify, 1:100 does not; Dev is already in the call
        assertEquals(1, list.getAdapter().getItemCount());
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Zoe", ((android.widget.TextView) row.findViewById(R.id.contact_name_video_call)).getText().toString());
        ((android.widget.CheckBox) row.findViewById(R.id.user_list_check)).setChecked(true);
        Jobs.tap(screen.findViewById(R.id.user_list_add_button));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().contains(","));
        assertEquals(dev.id + "," + zoe.id, SQLite.select().from(CallLog.class).querySingle().getCallee());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theCalleeIsRungAndJoinsAndTheCallIsRated() throws Exception {
        Jobs.signIn(servers, "Ira", "ira");
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = new FloMember();
        contact.id = dev.id;
        contact.name = "Dev";
        contact.username = dev.username;
        contact.save();
        AudioConferenceCallingActivity screen = call(contact);
        String room = SQLite.select().from(CallLog.class).querySingle().roomId;

        // Dev's phone rings for the room and Dev answers: its engine joins the room's channel
        Payload ring = dev.next();
        assertEquals(38, ring.category);
        assertEquals(PreferenceUtils.getCurrentUserId(""), ring.senderId);
        assertTrue(Payload.dataToString(ring.data).contains(room));
        dev.joinCall(room, servers.user.agoraIdOf(room, dev.id));
        Jobs.await(() -> shows(screen.getWindow().getDecorView(), dev.username));

        Jobs.tap(screen.findViewById(R.id.imagebutton_disconnect));
        Intent rating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogFeedback.class.getName(), rating.getComponent().getClassName());
        DialogFeedback feedback = Robolectric.buildActivity(DialogFeedback.class, rating).setup().get();
        ((RatingBar) feedback.findViewById(R.id.rb_feedback)).setRating(4);
        Jobs.tap(feedback.findViewById(R.id.tv_submit));
        Jobs.await(() -> servers.user.feedbackReceived().stream().anyMatch(sent -> room.equals(sent.get("roomId"))));
        dev.close();
    }

    @Test
    public void callerJoinsInvitesAndHangsUp() {
        UserBackend.User dev = servers.user.addUser("+919855500001", "Dev", "dev" + System.nanoTime());
        Jobs.signIn(servers, "Ira", "ira");
        FloMember contact = new FloMember();
        contact.id = dev.id;
        contact.name = "Dev";
        contact.username = dev.username;
        contact.save();

        // as FragmentMenuCallLogs starts it
        Intent call = new Intent(RuntimeEnvironment.getApplication(), AudioConferenceCallingActivity.class)
                .putExtra("TO_ID", dev.id).putExtra("NAME", "Dev").putExtra("USER", contact);
        AudioConferenceCallingActivity screen = Robolectric.buildActivity(AudioConferenceCallingActivity.class, call)
                .setup().get();
        // the join waits a second for the engine
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        CallLog log = SQLite.select().from(CallLog.class).querySingle();
        assertEquals(dev.id, log.getCallee());
        assertTrue(log.roomId.startsWith(com.obrivia.app.utils.PreferenceUtils.getCurrentUserId("") + "_"));

        Jobs.tap(screen.findViewById(R.id.imagebutton_disconnect));
        assertTrue(screen.isFinishing());
    }
}
