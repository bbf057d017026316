package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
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

/** CALL-1: the call log's audio button calls a contact: the room is joined and the callee invited. */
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
