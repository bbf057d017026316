package com.obrivia.app.features.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

import local.LocalServers;
import local.user.UserBackend;

/**
 * MED-8: a voice note held on the mic, given a voice filter, goes up to the store and out to the
 * other person with its key and filter number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VoiceNoteTest {

    @Test
    public void aHeldVoiceNoteGoesUpThenOutWithItsFilter() throws Exception {
        UserBackend.User me = Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();

        touch(chat, MotionEvent.ACTION_DOWN);
        // the JVM has no microphone: the recorder only keeps its settings, so the sound it would
        // write to its output file is written here
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(chat, "mediaRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        byte[] sound = ("voice " + System.nanoTime()).getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(sound);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(chat, MotionEvent.ACTION_UP);

        Jobs.tap(chat.findViewById(R.id.alien_wrapper));
        assertTrue(chat.findViewById(R.id.alien_text).isSelected());
        Jobs.tap(chat.findViewById(R.id.imageview_send));

        Payload sent = null;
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
        assertEquals(2, note.getFilterNumber());
        assertTrue(note.getUrl().startsWith(me.username));
        assertArrayEquals(sound, LocalServers.ensureStarted().s3.object(AmazonConst.FLOCHAT_BUCKET + "/" + note.getUrl()));
        asha.close();
    }

    private static void touch(ActivityConversation chat, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
        chat.findViewById(R.id.mic).dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
