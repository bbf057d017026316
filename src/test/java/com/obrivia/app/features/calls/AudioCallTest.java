/*
 * Robolectric tests drive the audio call screen against local servers and a broker peer standing
 * in for the callee's phone. Each test gets fresh servers, microphone permission and a bindable
 * ChatService in setUp, and the RTC engine is destroyed and Jobs closed after it. The helpers save
 * FloMember contacts, build the screen with the contact in its intent, and wait for the first
 * CallLog row, which the tests take as the sign that the room was joined. The tests then check
 * ringing, joining, declines, leaving early, mute, the proximity wake lock, adding people and the
 * button layout.
 */
package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.agora.rtc.RtcEngine;
import local.LocalServers;
import local.user.UserBackend;

/**
 * The call log's audio button calls a contact: the room is joined and the callee invited (the backend
 * rings them); the callee's join shows; after the call the rating screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {

    /**
     * Servers from Jobs.servers(), used through servers.user to add users, look up a peer's id in
     * a room and read the feedback received.
     */
    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        // The call screen records audio, so RECORD_AUDIO is granted on the application before any
        // screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatService.bindable();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failed one, so the engine the screen
        // created is destroyed before Jobs.close.
        RtcEngine.destroy();
        Jobs.close();
    }

    /** A person on the broker, saved as a contact on this phone. */
    private static FloMember contact(Broker.Peer peer, String name) {
        // Id and username come from the broker peer and the display name from the argument; save()
        // writes the row through DBFlow.
        FloMember m = new FloMember();
        m.id = peer.id;
        m.name = name;
        m.username = peer.username;
        m.save();
        return m;
    }

    /**
     * Overload for backend users that also copies the phone and stores presence, which the
     * add-user list filters on (in the first test 1:200 and 2:13 qualify, 1:100 does not).
     */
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

    /** The call screen for a contact, set up and not yet in its room (it joins a second later). */
    private static ActivityController<AudioConferenceCallingActivity> callScreen(FloMember to) {
        // TO_ID, NAME and USER carry the contact's id, its display name and the FloMember itself;
        // setup() takes the screen through create, start and resume.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), AudioConferenceCallingActivity.class)
                .putExtra("TO_ID", to.id).putExtra("NAME", to.name).putExtra("USER", to);
        return Robolectric.buildActivity(AudioConferenceCallingActivity.class, call).setup();
    }

    /**
     * Advances the main looper 1100 ms, past the one-second delayed join, then waits for the
     * CallLog row that the join writes.
     */
    private static AudioConferenceCallingActivity call(FloMember to) {
        AudioConferenceCallingActivity screen = callScreen(to).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // querySingle gives the first row or null, so this relies on the table being empty when
        // the test starts.
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        return screen;
    }

    @Test
    public void peopleAreAddedToARunningCallFromRecentlyActiveContacts() {
        Jobs.signIn(servers, "Ira", "ira");
        // System.nanoTime makes each username distinct, so repeated addUser calls do not clash.
        FloMember dev = contact(servers.user.addUser("+919855500011", "Dev", "dev" + System.nanoTime()), "1:200");
        FloMember zoe = contact(servers.user.addUser("+919855500012", "Zoe", "zoe" + System.nanoTime()), "2:13");
        contact(servers.user.addUser("+919855500013", "Old", "old" + System.nanoTime()), "1:100");
        AudioConferenceCallingActivity screen = call(dev);

        Jobs.tap(screen.findViewById(R.id.imagebutton_add_user));
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.recycler_video_call_contact_list);
        // Without a measure and a layout, here in a 1000 by 3000 box, the RecyclerView binds no
        // rows and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // "status:days" 1:200 and 2:13 qualify, 1:100 does not; Dev is already in the call
        assertEquals(1, list.getAdapter().getItemCount());
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Zoe", ((android.widget.TextView) row.findViewById(R.id.contact_name_video_call)).getText().toString());
        ((android.widget.CheckBox) row.findViewById(R.id.user_list_check)).setChecked(true);
        Jobs.tap(screen.findViewById(R.id.user_list_add_button));
        // A comma in the callee field shows that a second id was appended; the next line expects
        // Dev's id first and then Zoe's.
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().contains(","));
        assertEquals(dev.id + "," + zoe.id, SQLite.select().from(CallLog.class).querySingle().getCallee());
    }

    /**
     * A depth-first search of the view tree that returns the first TextView whose text equals the
     * given text, or null; for a view that is not a ViewGroup the loop runs no rounds.
     */
    private static TextView shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where the view shows in the window, asserting it shows whole (not cut off by a parent or the window's edge). */
    private static Rect whole(View view) {
        // getGlobalVisibleRect returns false when nothing of the view shows, and the size checks
        // reject a partly clipped view, such as a 100-px-wide button of which only 60 px show.
        Jobs.assertSeen(view);
        Rect shown = new Rect();
        assertTrue(view + " whole on screen", view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        return shown;
    }

    /** A finger on the middle of the view where the window shows it. */
    private static void touch(View view) {
        Rect at = whole(view);
        // Idling first runs pending layout, so the centre is taken from where the view now sits.
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP both go through the root view at the centre, so whatever view covers
            // that point gets them, unlike a direct click on the view.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0));
        }
        // Runs the handlers the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalleeIsRungAndJoinsAndTheCallIsRated() throws Exception {
        Jobs.signIn(servers, "Ira", "ira");
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = contact(dev, "Dev");
        AudioConferenceCallingActivity screen = call(contact);
        // The room id from the logged call is used to match the ring and the feedback later.
        String room = SQLite.select().from(CallLog.class).querySingle().roomId;

        // Dev's phone rings for the room and Dev answers: its engine joins the room's channel
        Payload ring = dev.next();
        // The ring must have category 38, come from the signed-in user and name the room in its
        // data.
        assertEquals(38, ring.category);
        assertEquals(PreferenceUtils.getCurrentUserId(""), ring.senderId);
        assertTrue(Payload.dataToString(ring.data).contains(room));
        // agoraIdOf gives the backend's id for Dev in this room, and the peer joins the channel
        // with it.
        dev.joinCall(room, servers.user.agoraIdOf(room, dev.id));
        Jobs.await(() -> shows(screen.getWindow().getDecorView(), dev.username) != null);

        Jobs.tap(screen.findViewById(R.id.imagebutton_disconnect));
        // The intent that the disconnect started; the rating screen is built from it unchanged.
        Intent rating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogFeedback.class.getName(), rating.getComponent().getClassName());
        DialogFeedback feedback = Robolectric.buildActivity(DialogFeedback.class, rating).setup().get();
        ((RatingBar) feedback.findViewById(R.id.rb_feedback)).setRating(4);
        Jobs.tap(feedback.findViewById(R.id.tv_submit));
        // Passes once the backend holds a feedback whose roomId equals this call's room.
        Jobs.await(() -> servers.user.feedbackReceived().stream().anyMatch(sent -> room.equals(sent.get("roomId"))));
        dev.close();
    }

    @Test
    public void aCalleeWhoJoinsAndLeavesWhileTheScreenIsBusyIsStillRated() throws Exception {
        Jobs.signIn(servers, "Ira", "ira");
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = contact(dev, "Dev");
        AudioConferenceCallingActivity screen = call(contact);
        String room = SQLite.select().from(CallLog.class).querySingle().roomId;
        // The ring is taken off the peer's queue and not checked here.
        dev.next();

        // Dev joins and hangs up while the screen is still busy drawing: its loop turns only
        // after the engine has told of both
        int agoraId = servers.user.agoraIdOf(room, dev.id);
        // The sleeps let the engine's join and leave reports arrive in real time while the test
        // thread, which turns the main looper, leaves it unturned.
        dev.joinCall(room, agoraId);
        Thread.sleep(1000);
        dev.leaveCall(room, agoraId);
        Thread.sleep(1000);
        // The screen must finish by itself after Dev leaves, and it must have started the rating
        // screen.
        Jobs.await(() -> screen.isFinishing());
        Intent rating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(rating);
        assertEquals(DialogFeedback.class.getName(), rating.getComponent().getClassName());
        dev.close();
    }

    @Test
    public void aDeclineAfterTheScreenTurnedOffAndOnIsToldOnce() throws Exception {
        // Signs in through Broker and serves binds on a broker connection instead of Jobs.signIn;
        // me.id addresses the decline below.
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = contact(dev, "Dev");
        ActivityController<AudioConferenceCallingActivity> screen = callScreen(contact);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
        String room = SQLite.select().from(CallLog.class).querySingle().roomId;
        dev.next();

        // the screen turns off and on while Dev's phone rings, and Dev declines
        screen.pause().resume();
        int toasts = ShadowToast.shownToastCount();
        // Dev sends a category 38 payload for the room with the value 4, which the test treats as
        // a decline.
        dev.send(me.id, new Payload(38, dev.id, dev.username, new CategoryAudioCalling(room, 4), System.currentTimeMillis()));
        String declined = RuntimeEnvironment.getApplication().getString(R.string.declined_Its_their_loss_you_know);
        Jobs.await(() -> declined.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one new toast: a decline handled twice after the resume would show two and fail.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        dev.close();
    }

    @Test
    public void aCallLeftWithinItsFirstSecondRingsNoOne() throws Exception {
        Jobs.signIn(servers, "Ira", "ira");
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = contact(dev, "Dev");
        ActivityController<AudioConferenceCallingActivity> screen = callScreen(contact);

        // back before the room is joined a second later: the screen closes and Android destroys it
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Robolectric does not destroy a finishing activity by itself, so the lifecycle is driven
        // down by hand.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After the join delay the looper keeps idling for 3 s in 20 ms steps, so late background
        // work has time to post back and log a call.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // no room was joined, so no call is logged and Dev's phone does not ring
        assertNull(SQLite.select().from(CallLog.class).querySingle());
        // An empty received list means Dev's phone was never rung.
        assertTrue(dev.received.isEmpty());
        dev.close();
    }

    @Test
    public void theScreenOffLockOfAPhoneHeldToTheEarIsLetGoWhenTheCallEnds() throws Exception {
        // a phone with a proximity sensor: a reading under its range is an ear
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A maximum range of 5 makes the reading of 0 sent below a near reading.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        Jobs.signIn(servers, "Ira", "ira");
        Broker.Peer dev = new Broker.Peer("Dev");
        FloMember contact = contact(dev, "Dev");
        ActivityController<AudioConferenceCallingActivity> screen = callScreen(contact);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);

        // the phone goes to the ear: the screen turns off
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        // The latest wake lock is the one the screen acquired on that reading.
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOff.isHeld());

        // the call is hung up with the phone still at the ear, and Android destroys the screen
        Jobs.tap(screen.get().findViewById(R.id.imagebutton_disconnect));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the lock must be released.
        assertFalse(screenOff.isHeld());
        dev.close();
    }

    @Test
    public void theMuteButtonShowsTheMicOffWhileMutedAndOnAgainAfter() {
        Jobs.signIn(servers, "Ira", "ira");
        AudioConferenceCallingActivity screen = call(contact(servers.user.addUser("+919855500021", "Dev", "dev" + System.nanoTime()), "1:200"));
        android.widget.ImageView mute = screen.findViewById(R.id.imagebutton_my_mute);
        // the call starts with the mic on: the first tap mutes it, the second turns it on again
        Jobs.tap(mute);
        // getCreatedFromResId names the drawable resource the button's image was made from.
        assertEquals(R.drawable.mic_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        Jobs.tap(mute);
        assertEquals(R.drawable.mic_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void callerJoinsInvitesAndHangsUp() {
        // The callee is added to the user backend before Ira signs in.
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
        // The room id begins with the caller's own user id and an underscore.
        assertTrue(log.roomId.startsWith(com.obrivia.app.utils.PreferenceUtils.getCurrentUserId("") + "_"));

        // on a phone the callee's face leaves the call buttons room: each shows apart from the next
        // with its word, and the callee's name does not overprint "Remove user"
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        TextView callee = shows(window, "Dev");
        // The callee's name and its row's remove_user view must both show whole and must not
        // overlap.
        assertFalse(Rect.intersects(whole(callee), whole(((View) callee.getParent()).findViewById(R.id.remove_user))));
        Rect before = null;
        // Buttons run left to right with a gap: each left edge lies strictly past the right edge
        // of the button before it.
        for (int id : new int[]{R.id.imagebutton_my_mute, R.id.imagebutton_speaker, R.id.imagebutton_add_user, R.id.imagebutton_disconnect}) {
            Rect button = whole(screen.findViewById(id));
            assertTrue(before == null || before.right < button.left);
            before = button;
        }
        // Each label must be found in the window and show whole.
        for (String word : new String[]{"Mute", "Speaker", "Add user", "Hang up"}) {
            whole(shows(window, word));
        }

        // A real touch at the centre, so hanging up works only if the button is not covered there.
        touch(screen.findViewById(R.id.imagebutton_disconnect));
        assertTrue(screen.isFinishing());
    }
}
