/*
 * Drives one chat picture end to end against the local servers: a peer's file message points at a
 * JPEG placed in the local store, the conversation screen's download button fetches it to the file
 * named from the message time, and a tap on the fetched image starts the pager screen, whose share
 * button must offer a content URI. The steps run in this order because each needs what the one
 * before left: the signed-in user and storage grant for the download, the bound broker for the
 * message, and the file on disk before the row can show the picture to tap.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import local.LocalServers;
import local.user.UserBackend;

/** A picture received in a chat, once fetched, opens full screen and can be shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FullScreenImagesTest {

    @Test
    public void aFetchedPictureOpensFullScreen() throws Exception {
        // Signing in first gives the user id that the peer addresses its message to.
        UserBackend.User me = Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // A 64x48 solid green bitmap compressed as JPEG at quality 90; its byte count is what the
        // finished download must match.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The key is the bucket plus the same name the file message carries, so the fetch for that
        // message finds these bytes.
        LocalServers.ensureStarted().s3.put(AmazonConst.FLOCHAT_BUCKET + "/asha-beach", jpeg.toByteArray());
        // The send time is kept because the saved file's name is derived from it through
        // Utility.getFileName.
        long time = System.currentTimeMillis();
        asha.send(me.id, new Payload(19, asha.id, asha.username,
                new CategoryFile("asha-beach", "jpg", "beach", false, "", 0), time));
        asha.next();

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // A RecyclerView has no row views until it is measured and laid out, so without this the
        // download button could not be found.
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        messages.findViewById(R.id.image_button_download).performClick();
        File saved = Utility.getFileName("jpg", time);
        // Each poll runs the services started so far, then passes only when the saved file's
        // length equals the JPEG's size, so a partly written file keeps the wait going.
        Broker.await("the picture fetched", () -> {
            Broker.runStartedServices();
            return saved.length() == jpeg.size();
        });
        // the row shows the fetched picture
        messages.measure(0, 0);
        // Laid out again so the row, now showing the picture, has its image view to click.
        messages.layout(0, 0, 480, 1600);
        messages.findViewById(R.id.image_view_download).performClick();
        // The click only records the start of the pager activity; the test builds that activity
        // itself from the recorded intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), opened.getComponent().getClassName());

        ViewPagerActivity screen = Robolectric.buildActivity(ViewPagerActivity.class, opened).setup().get();
        // The chat holds one picture, so the indicator reads 1/1.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.textview_indicator)).getText().toString());
        ViewPager pager = screen.findViewById(R.id.view_pager);
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        pager.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share starts a chooser whose inner intent sits in EXTRA_INTENT and carries the
        // picture as EXTRA_STREAM.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().startsWith("content://"));
        // Pending main-looper work runs before the peer's connection is closed.
        ShadowLooper.idleMainLooper();
        asha.close();
    }
}
