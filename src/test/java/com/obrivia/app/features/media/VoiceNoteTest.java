/*
 * Drives the conversation screen's mic button with synthetic touch events to test voice notes.
 * setUp signs in, grants the mic permission, connects to the local broker and opens a peer and the
 * conversation with it; tearDown closes the peer. record presses the mic, writes the given bytes
 * into the file the shadow MediaRecorder was told to use, moves the main looper's clock by the
 * hold time and releases. A long hold is then sent with a filter picked and checked at the peer
 * and in the store; a short one must leave no file and the first flipper child shown.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.Broker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import local.LocalServers;
import local.user.UserBackend;

/**
 * A voice note held on the mic, given a voice filter, goes up to the store and out to the
 * other person with its key and filter number; one held under a second is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VoiceNoteTest {

    /**
     * The signed-in user, whose username begins uploaded keys.
     */
    private UserBackend.User me;
    private Broker.Peer asha;
    /**
     * The conversation opened in setUp; both tests and the helpers reach its views through it.
     */
    private ActivityConversation chat;

    @Before
    public void setUp() throws Exception {
        me = Broker.signIn();
        // The permission is granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Broker.serveBinds(Broker.connect());
        asha = new Broker.Peer("Asha");
        chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        asha.close();
    }

    @Test
    public void aHeldVoiceNoteGoesUpThenOutWithItsFilter() throws Exception {
        byte[] sound = ("voice " + System.nanoTime()).getBytes("UTF-8");
        record(sound, Duration.ofSeconds(2));
        // After a two-second hold the view flipper shows child 2, where the filter and send views
        // tapped below sit.
        assertEquals(2, ((ViewFlipper) chat.findViewById(R.id.viewFlipper)).getDisplayedChild());

        // Tapping alien_wrapper selects alien_text, which the next line checks before sending.
        Jobs.tap(chat.findViewById(R.id.alien_wrapper));
        assertTrue(chat.findViewById(R.id.alien_text).isSelected());
        Jobs.tap(chat.findViewById(R.id.imageview_send));

        Payload sent = null;
        // Polls for up to 30 s: each turn runs the started services that do the upload, takes the
        // peer's first payload if one arrived, drains the main looper and sleeps 20 ms so
        // background work can move.
        long end = System.currentTimeMillis() + 30000;
        while (sent == null && System.currentTimeMillis() < end) {
            Broker.runStartedServices();
            if (!asha.received.isEmpty()) {
                sent = asha.next();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(19, sent.category);
        CategoryFile note = (CategoryFile) sent.data;
        assertEquals("m4a", note.getType());
        // 2 is the filter number the test expects for the filter tapped above.
        assertEquals(2, note.getFilterNumber());
        assertTrue(note.getUrl().startsWith(me.username));
        // The store must hold the same bytes record wrote into the recorder's file.
        assertArrayEquals(sound, LocalServers.ensureStarted().s3.object(AmazonConst.FLOCHAT_BUCKET + "/" + note.getUrl()));
    }

    @Test
    public void aNoteHeldUnderASecondIsDropped() throws Exception {
        // A 400 ms hold is short of a second, so the file written during the hold must be gone and
        // the flipper back at child 0.
        File note = record("v".getBytes("UTF-8"), Duration.ofMillis(400));
        assertFalse(note.exists());
        assertEquals(0, ((ViewFlipper) chat.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    /** Holds the mic for that long while the sound goes into the recorder's file. */
    private File record(byte[] sound, Duration held) throws Exception {
        // Pressing creates the recorder, so its field is read only after ACTION_DOWN.
        touch(MotionEvent.ACTION_DOWN);
        // the JVM has no microphone: the recorder only keeps its settings, so the sound it would
        // write to its output file is written here
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(chat, "mediaRecorder"));
        // Checks that the press set the mic as the source before any sound is written.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(sound);
        }
        // idleFor moves the main looper's clock by the hold time, so the activity sees a hold that
        // long while almost no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(held);
        touch(MotionEvent.ACTION_UP);
        return new File(recorder.getOutputPath());
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the touch is at (0, 0) with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
        chat.findViewById(R.id.mic).dispatchTouchEvent(event);
        // The event is recycled after dispatch, then the main looper runs what the touch posted,
        // so the caller sees its effect.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
