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

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.chat.ProfilePicActivity;
import com.obrivia.app.features.profile_2.otherprofile.OtherProfileActivity;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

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
import java.util.List;

import local.LocalServers;
import local.user.UserBackend;

/** PRF-6: a member's picture, opened from their profile, is fetched full size from the store and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ProfilePictureTest {

    private static byte[] jpeg(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** At least this many downloads were started, and all have ended. */
    private static boolean downloadsEnded(int atLeast) {
        List<TransferObserver> downloads = Utility.getTransferUtility().getTransfersWithType(TransferType.DOWNLOAD);
        for (TransferObserver d : downloads) {
            if (d.getState() != TransferState.COMPLETED && d.getState() != TransferState.FAILED) {
                return false;
            }
        }
        return downloads.size() >= atLeast;
    }

    @Test
    public void thePictureIsFetchedFullSizeAndSaved() throws Exception {
        Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Broker.serveBinds(Broker.connect());
        LocalServers servers = LocalServers.ensureStarted();
        UserBackend.User kai = servers.user.addUser("+919844400021", "Kai", "kai" + System.nanoTime());
        kai.thumb = Base64.encodeToString(jpeg(32), Base64.DEFAULT);
        byte[] full = jpeg(1280);
        servers.s3.put(AmazonConst.FLOCHAT_BUCKET + "/" + kai.id, full);
        FloMember local = new FloMember();
        local.id = kai.id;
        local.name = "Kai";
        local.username = kai.username;
        local.thumb = kai.thumb;
        local.save();

        OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class)
                        .putExtra("SENDER_ID", kai.id)).setup().get();
        // the profile fetches its own copy of the picture, again once the backend's profile is in
        File appFolder = new File(Environment.getExternalStorageDirectory(), profile.getString(R.string.app_name));
        File cached = new File(appFolder, "Flochat profile pic" + File.separator + kai.id + ".jpg");
        Broker.await("profile's copies", () -> {
            Broker.runStartedServices();
            FloMember refreshed = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(kai.id)).querySingle();
            return refreshed.presence != null && downloadsEnded(2);
        });
        Jobs.tap(profile.findViewById(R.id.profile_pic));
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfilePicActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getParcelableExtra("profile_pic_bitmap"));

        ProfilePicActivity picture = Robolectric.buildActivity(ProfilePicActivity.class, open).setup().get();
        View progress = picture.findViewById(R.id.progressbar_profile_pic_download);
        // the first visit clears the cached pictures and fetches this one again
        Broker.await("full-size picture", () -> {
            Broker.runStartedServices();
            return progress.getVisibility() == View.GONE;
        });
        assertEquals(full.length, cached.length());
        assertNotNull(((ImageView) picture.findViewById(R.id.imageView_profile_pic)).getDrawable());

        // long press, "Save"
        picture.onContextItemSelected(new RoboMenuItem(R.id.menuitem_save));
        ShadowLooper.idleMainLooper();
        File[] saved = new File(appFolder, "Flochat Images").listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);
    }
}
