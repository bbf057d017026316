/*
 * Tests the caller side of a video call against local servers. callService builds the foreground
 * service and registers its binder, so the screen's bindService connects to it. The screen then
 * starts, and the test waits for the call log row and checks its callee and room. Tapping
 * disconnect finishes the screen. setUp grants the camera and audio permissions, tearDown stops
 * the application's worker thread and closes Jobs, and PhoneCallTest reuses callService.
 */
package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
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
        // create() runs onCreate before the binder is taken from the instance on the next lines.
        ServiceController<VideoForegroundService> service = Robolectric.buildService(VideoForegroundService.class).create();
        Intent bind = new Intent(app, VideoForegroundService.class);
        // Robolectric hands this binder to any bindService call whose intent equals bind, that is
        // one naming the service class.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoForegroundService.class), service.get().onBind(bind));
        // Android runs the start command before it hands out the binding
        service.startCommand(0, 1);
        return service;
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
        // The screen asked Android to start the service, which Robolectric only records; the check
        // reads the recorded intent's target class.
        assertEquals(VideoForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The call log row appears once the service has joined the room through the worker thread
        // and invited the callee.
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        CallLog log = SQLite.select().from(CallLog.class).querySingle();
        assertEquals(eve.id, log.getCallee());
        // The room id begins with the caller's id and an underscore, whatever suffix follows.
        assertTrue(log.roomId.startsWith(me.id + "_"));

        Jobs.tap(screen.findViewById(R.id.imagebutton_disconnect));
        // Disconnect ends the call and finishes the screen in the same tap.
        assertTrue(screen.isFinishing());
    }
}
