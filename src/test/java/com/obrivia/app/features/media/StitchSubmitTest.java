package com.obrivia.app.features.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.stitch.StitchImageProcessingActivity;
import com.obrivia.app.models.stitch.BitmapBoundaries;
import com.obrivia.app.models.stitch.StitchFilterObject;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import local.LocalServers;
import local.user.UserBackend;

/** MED-3: a stitch made for a challenge is submitted: it goes up to the store, then counts for the challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class StitchSubmitTest {

    @Test
    public void aChallengeStitchIsUploadedAndEntered() throws Exception {
        UserBackend.User me = Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what the stitch camera leaves for the editor: a collage of two cells
        File temp = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/temp");
        temp.mkdirs();
        Bitmap collage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(temp, "temp_stitch.png"))) {
            collage.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<BitmapBoundaries> cells = new ArrayList<>();
        cells.add(new BitmapBoundaries(0, 0, 100, 100));
        cells.add(new BitmapBoundaries(100, 0, 100, 100));
        ChallengeModel challenge = new ChallengeModel();
        challenge.setChallengeId(3);
        challenge.setTitle("Mirror mirror");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StitchImageProcessingActivity.class)
                .putExtra("LAYOUT", new StitchFilterObject(cells, "", "")).putExtra("POSITION", 0)
                .putExtra("IS_CHALLENGE_ACCEPTED", true).putExtra("CHALLENGE_MODEL", challenge);
        StitchImageProcessingActivity screen = Robolectric.buildActivity(StitchImageProcessingActivity.class, edit).setup().get();

        Jobs.tap(screen.findViewById(R.id.imagebutton_submit));
        // the upload service, then the store's transfer service, run as Android would start them
        Broker.await("submitted", () -> {
            Broker.runStartedServices();
            return screen.isFinishing();
        });
        File[] saved = new File(temp.getParentFile(), "Acme Images").listFiles();
        String imageId = saved[0].getName().replace(".jpeg", "");
        assertTrue(imageId.startsWith(me.id + "_"));
        // the picture went up (compressed for the upload) under its id
        byte[] stored = LocalServers.ensureStarted().s3.object("example-bucket/uploads/" + imageId);
        assertTrue(stored != null && stored.length > 0);
        assertTrue(challengeEntries(me).contains(imageId));
    }

    /** The challenge's page as the backend gives it. */
    private static String challengeEntries(UserBackend.User me) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServers.ensureStarted().url
                + "/user/teleport/challenge/details?challengeId=3&pageNo=0&pageSize=50").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + me.token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
