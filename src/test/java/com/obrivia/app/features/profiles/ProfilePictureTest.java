/*
 * Follows a member's picture from the chat, through the picture screen, to a saved copy. A small
 * thumbnail is stored locally and on the backend, and a full-size JPEG is placed in the local
 * store under the member's id. Tapping the picture must start ProfilePicActivity with the
 * thumbnail bitmap. That screen then runs its started services until the download finishes and the
 * cached file holds every byte. Finally the Save menu action must write exactly one non-empty
 * image.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.chat.ProfilePicActivity;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import local.LocalServers;
import local.user.UserBackend;

/** A member's picture, opened from their profile in the chat, is fetched full size from the store and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ProfilePictureTest {

    /**
     * Encodes a square bitmap of the given side as a JPEG at quality 90, so that 32 and 1280 give
     * files of clearly different sizes.
     */
    private static byte[] jpeg(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void thePictureIsFetchedFullSizeAndSaved() throws Exception {
        Broker.signIn();
        // Storage permissions are granted first, because both the cache and the saved picture are
        // written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Broker.serveBinds(Broker.connect());
        LocalServers servers = LocalServers.ensureStarted();
        UserBackend.User kai = servers.user.addUser("+919844400021", "Kai", "kai" + System.nanoTime());
        kai.thumb = Base64.encodeToString(jpeg(32), Base64.DEFAULT);
        byte[] full = jpeg(1280);
        // The object key is the bucket constant, a slash, and the member's id, which is where the
        // picture screen fetches from.
        servers.s3.put(AmazonConst.FLOCHAT_BUCKET + "/" + kai.id, full);
        FloMember local = new FloMember();
        local.id = kai.id;
        local.name = "Kai";
        local.username = kai.username;
        local.thumb = kai.thumb;
        local.save();

        // the chat's title opens the member's profile over the messages
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", kai.id).putExtra("TITLE", "Kai")).setup().get();
        Jobs.tap(chat.findViewById(R.id.title1));
        File appFolder = new File(Environment.getExternalStorageDirectory(), chat.getString(R.string.app_name));
        // The expected cache file is the member's id with a .jpg extension, inside the app-named
        // folder.
        File cached = new File(appFolder, "Flochat profile pic" + File.separator + kai.id + ".jpg");
        Jobs.tap(chat.findViewById(R.id.image_profile));
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfilePicActivity.class.getName(), open.getComponent().getClassName());
        // The thumbnail travels in the intent as a bitmap, so the picture screen has something to
        // show before the download ends.
        assertNotNull(open.getParcelableExtra("profile_pic_bitmap"));

        ProfilePicActivity picture = Robolectric.buildActivity(ProfilePicActivity.class, open).setup().get();
        View progress = picture.findViewById(R.id.progressbar_profile_pic_download);
        // the first visit clears the cached pictures and fetches this one again
        Broker.await("full-size picture", () -> {
            Broker.runStartedServices();
            return progress.getVisibility() == View.GONE;
        });
        // Equal lengths show that the full-size bytes were cached, not the thumbnail.
        assertEquals(full.length, cached.length());
        assertNotNull(((ImageView) picture.findViewById(R.id.imageView_profile_pic)).getDrawable());

        // long press, "Save"
        picture.onContextItemSelected(new RoboMenuItem(R.id.menuitem_save));
        ShadowLooper.idleMainLooper();
        File[] saved = new File(appFolder, "Flochat Images").listFiles();
        // Exactly one non-empty file must exist; listFiles returns null when the folder is
        // missing.
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);
    }
}
