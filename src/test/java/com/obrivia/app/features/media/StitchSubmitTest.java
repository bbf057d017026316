/*
 * Submits a stitch made for an accepted challenge and checks what the local servers then hold. It
 * reuses the stitch test's helpers to open the camera with the challenge extras, pick the two-cell
 * filter, tap its faces and reach the editor, then taps submit and runs started services until the
 * editor finishes. The saved file's name gives the image id, which must start with the user's id,
 * exist in the store under uploads, and appear in the challenge details the backend returns.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.stitch.StitchImageProcessingActivity;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import local.LocalServers;
import local.user.UserBackend;

/** A stitch made for a challenge is submitted: it goes up to the store, then counts for the challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StitchSubmitTest {

    @Test
    public void aChallengeStitchIsUploadedAndEntered() throws Exception {
        UserBackend.User me = Broker.signIn();
        ChallengeModel challenge = new ChallengeModel();
        // Id 3 is also the challenge that challengeEntries asks the backend for, so the two must
        // match.
        challenge.setChallengeId(3);
        challenge.setTitle("Mirror mirror");
        // as the challenge's page starts the stitch camera when the challenge is accepted
        StitchActivity stitch = StitchEditTest.open(new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class)
                .putExtra("IS_CHALLENGE_ACCEPTED", true).putExtra("CHALLENGE_MODEL", challenge));
        // a filter of two face cells: Done sends the whole collage for its cut-out
        RecyclerView filters = stitch.findViewById(R.id.recyclerView_filter);
        // Position 1 is the filter with two face cells.
        StitchEditTest.touch(filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_image));
        StitchEditTest.tapFaces(stitch);
        StitchImageProcessingActivity screen = Robolectric.buildActivity(StitchImageProcessingActivity.class,
                StitchEditTest.done(stitch)).setup().get();

        // In challenge mode the editor shows a SUBMIT CHALLENGE label beside add-to-chat.
        StitchEditTest.assertShownApart(screen, new View[]{screen.findViewById(R.id.imagebutton_add_to_chat)},
                screen.getString(R.string.stitch_add_to_chat), "SUBMIT CHALLENGE");
        StitchEditTest.touch(screen.findViewById(R.id.imagebutton_submit));
        // the upload service, then the store's transfer service, run as Android would start them
        Broker.await("submitted", () -> {
            Broker.runStartedServices();
            // The editor finishing marks the end of the submit.
            return screen.isFinishing();
        });
        File[] saved = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name) + "/Acme Images").listFiles();
        // The id is the first saved file's name without its .jpeg ending.
        String imageId = saved[0].getName().replace(".jpeg", "");
        assertTrue(imageId.startsWith(me.id + "_"));
        // the picture went up (compressed for the upload) under its id
        byte[] stored = LocalServers.ensureStarted().s3.object("example-bucket/uploads/" + imageId);
        assertTrue(stored != null && stored.length > 0);
        assertTrue(challengeEntries(me).contains(imageId));
    }

    /** The challenge's page as the backend gives it. */
    private static String challengeEntries(UserBackend.User me) throws Exception {
        // Asks for the first page, up to 50 entries, of challenge 3, sending the user's token as a
        // bearer header; the caller searches the raw body for the id.
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServers.ensureStarted().url
                + "/user/teleport/challenge/details?challengeId=3&pageNo=0&pageSize=50").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + me.token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
