/*
 * Runs the stitch camera and editor on a 360x640dp xhdpi screen and drives them through real touch
 * dispatch rather than direct clicks, so a control covered by another fails the test. The static
 * helpers form a path that other tests reuse: open sets up a front camera, Play services and
 * permissions and waits for the first filter's cells; tapFaces taps every clickable cell and waits
 * for the progress dialog to go; done taps Done, allows storage and returns the editor intent.
 * touch and assertShownApart check what a person could see and tap, and each test starts the
 * servers and signs in before it, then closes them after.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.stitch.StitchImageProcessingActivity;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.ProgramStart;

/**
 * The stitch camera's filters take taps on their face cells; Done hands the collage to the editor. On a
 * phone-sized screen, each control shows with its word, none over another, and takes the tap a person makes on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StitchEditTest {

    @Before
    public void setUp() throws Exception {
        Jobs.servers();
        Broker.signIn();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /** The stitch screen as the program opens it, on a phone with a front camera and Play services, once its first filter is laid out. */
    static StitchActivity open(Intent intent) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera info at index 0 is marked front-facing, so the camera the screen looks for
        // exists.
        ShadowCamera.addCameraInfo(0, front);
        ProgramStart.givePlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, as a launch would.
        StitchActivity stitch = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        ViewGroup spans = stitch.findViewById(R.id.layout_wrapper);
        // The filter's cells are added after setup, so this waits until the wrapper has at least
        // one span.
        Jobs.await(() -> spans.getChildCount() > 0);
        return stitch;
    }

    /** Taps each face cell of the filter shown (the ones that take taps) and waits for their cut-outs. */
    static int tapFaces(StitchActivity stitch) {
        ViewGroup spans = stitch.findViewById(R.id.layout_wrapper);
        int faces = 0;
        // Spans are the wrapper's children and cells are the spans' children; only cells with a
        // click listener are touched and counted, so the result is 1 for the first filter and 2
        // for the second in these tests.
        for (int i = 0; i < spans.getChildCount(); i++) {
            ViewGroup span = (ViewGroup) spans.getChildAt(i);
            for (int k = 0; k < span.getChildCount(); k++) {
                if (span.getChildAt(k).hasOnClickListeners()) {
                    touch(span.getChildAt(k));
                    faces++;
                }
            }
        }
        // the wait shows until the cut-outs are in
        Jobs.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Done must be visible once the cut-outs are in.
        assertEquals(View.VISIBLE, stitch.findViewById(R.id.btn_done).getVisibility());
        return faces;
    }

    /** Done, with the storage permission the user allows: the intent of the editor it opens. */
    static Intent done(StitchActivity stitch) throws Exception {
        touch(stitch.findViewById(R.id.btn_done));
        // Done asks for storage through Dexter's screen, so the grant comes right after the tap.
        allow();
        // A one-element array lets the lambda keep the intent it finds, since a captured local
        // must be effectively final.
        Intent[] editor = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the copy kept here is the only
        // one left.
        Broker.await("the editor", () -> (editor[0] = shadowOf(stitch).getNextStartedActivity()) != null);
        assertEquals(StitchImageProcessingActivity.class.getName(), editor[0].getComponent().getClassName());
        return editor[0];
    }

    /** A person's tap on the screen where the view shows: it goes to whatever shows on top there. */
    static void touch(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, which fails
        // the tap before any event is sent.
        assertTrue(view + " shown", view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the centre of the visible part go through the root view, so whatever
            // lies on top at that point gets them; both events carry the same time, making a tap
            // of zero length.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        Jobs.await(() -> true);
    }

    /** What a person sees: each control and each word shown, and none of them over another. */
    static void assertShownApart(Activity screen, View[] controls, String... words) {
        // The controls come first, then for each word the single view that shows it; a word found
        // zero times or twice fails, with the word as the message.
        List<View> seen = new ArrayList<>(Arrays.asList(controls));
        for (String word : words) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(word, 1, found.size());
            seen.add(found.get(0));
        }
        Rect one = new Rect();
        Rect other = new Rect();
        for (int i = 0; i < seen.size(); i++) {
            Jobs.assertSeen(seen.get(i));
            // Each view is checked against every earlier one, so each pair is tested once: seven
            // views give 21 checks. Rect.intersects uses strict comparisons, so views that only
            // share an edge pass.
            for (int k = 0; k < i; k++) {
                seen.get(i).getGlobalVisibleRect(one);
                seen.get(k).getGlobalVisibleRect(other);
                assertFalse(seen.get(i) + " over " + seen.get(k), Rect.intersects(one, other));
            }
        }
    }

    /** The user allows the storage permission that Dexter's screen asks for. */
    private static void allow() {
        // Must be called after the request is made, as done does right after its tap.
        Robolectric.buildActivity(DexterActivity.class).setup();
    }

    @Test
    public void twoFiltersTakeTapsOnTheirFaceCells() throws Exception {
        StitchActivity stitch = open(new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class));
        // the camera runs: no word that it needs Play services, only the wait for the filters
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
        RecyclerView filters = stitch.findViewById(R.id.recyclerView_filter);
        // The capture button and the filter list must show beside the capture and tap-a-frame
        // words, with none overlapping.
        assertShownApart(stitch, new View[]{stitch.findViewById(R.id.capture), filters},
                stitch.getString(R.string.stitch_capture), stitch.getString(R.string.stitch_tap_a_frame));
        // the first filter keeps one face cell and sends it for its cut-out, which comes back as the foreground
        assertEquals(1, tapFaces(stitch));
        View cell = ((ViewGroup) ((ViewGroup) stitch.findViewById(R.id.layout_wrapper)).getChildAt(0)).getChildAt(0);
        ImageView foreground = stitch.findViewById(R.id.foreground_wrapper);
        // The cut-out bitmap is as wide as the face cell it came from.
        assertEquals(cell.getWidth(), ((BitmapDrawable) foreground.getDrawable()).getBitmap().getWidth());
        // over the whole collage, and Done shows beside the camera's controls
        assertEquals(stitch.findViewById(R.id.layout_wrapper).getHeight(), foreground.getHeight());
        assertShownApart(stitch, new View[]{stitch.findViewById(R.id.capture), filters}, "Done");
        // Position 1 is the second filter; its row must already be laid out, since
        // findViewHolderForAdapterPosition gives null for rows not shown.
        touch(filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_image));
        // the second has two, each selected by a tap
        assertEquals(2, tapFaces(stitch));
    }

    @Test
    public void theStitchIsEditedSavedSharedAndHandedToAChat() throws Exception {
        StitchActivity stitch = open(new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class));
        tapFaces(stitch);
        // The editor is built from the intent that Done recorded, since started activities are
        // only recorded here.
        StitchImageProcessingActivity screen = Robolectric.buildActivity(StitchImageProcessingActivity.class, done(stitch))
                .setup().get();
        assertTrue(!screen.isFinishing());
        // the text panel opens from its button
        assertEquals(View.GONE, screen.findViewById(R.id.include1).getVisibility());
        // All five buttons, their five labels and SUBMIT must each show once, with none over
        // another.
        assertShownApart(screen, new View[]{screen.findViewById(R.id.imagebutton_text), screen.findViewById(R.id.imagebutton_sticker),
                screen.findViewById(R.id.imagebutton_save), screen.findViewById(R.id.imagebutton_share),
                screen.findViewById(R.id.imagebutton_add_to_chat)}, screen.getString(R.string.stitch_text),
                screen.getString(R.string.stitch_sticker), screen.getString(R.string.stitch_save), screen.getString(R.string.stitch_share),
                screen.getString(R.string.stitch_add_to_chat), "SUBMIT");

        ViewGroup container = screen.findViewById(R.id.extras_container);
        // Each text or sticker added puts one child in the extras container, so counts are checked
        // against the starting number.
        int before = container.getChildCount();
        touch(screen.findViewById(R.id.imagebutton_text));
        Jobs.assertSeen(screen.findViewById(R.id.cancel));
        EditText text = screen.findViewById(R.id.include1).findViewById(R.id.edittext);
        text.setText("Us two");
        // The keyboard's done action commits the text and adds its child.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(before + 1, container.getChildCount());

        touch(screen.findViewById(R.id.imagebutton_sticker));
        // The sticker sheet is taken as the fragment manager's first fragment.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView stickers = sheet.getDialog().findViewById(R.id.recyclerview_sticker);
        // the sticker list comes from the backend and the files are fetched before they show
        Jobs.await(() -> stickers.getAdapter().getItemCount() > 0);
        stickers.measure(0, 0);
        // Laid out at 1000x3000 so the first item's holder exists for the tap.
        stickers.layout(0, 0, 1000, 3000);
        Jobs.tap(stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview_sticker));
        assertEquals(before + 2, container.getChildCount());

        touch(screen.findViewById(R.id.imagebutton_save));
        File saved = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name) + "/Acme Images");
        // the picture, and its copy for the gallery
        Jobs.await(() -> saved.list() != null && java.util.Arrays.stream(saved.list()).anyMatch(n -> n.startsWith("IMG_STITCH_")));

        touch(screen.findViewById(R.id.imagebutton_share));
        Intent[] next = new Intent[1];
        Jobs.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // Share opens a chooser rather than a single target.
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());

        // to a chat: the app takes the picture in as shared with it, on the landing's chats
        touch(screen.findViewById(R.id.imagebutton_add_to_chat));
        // The add-to-chat intent is then handed to the splash screen, as the app receives content
        // shared with it.
        Jobs.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The country code and a served broker connection are set before the splash and landing
        // screens run.
        PreferenceUtils.setCountryCode("IN");
        Broker.serveBinds(Broker.connect());
        // The splash screen's next started activity is the landing screen, which receives the
        // picture.
        Intent landing = shadowOf(Robolectric.buildActivity(SplashActivity.class, next[0]).setup().get()).getNextStartedActivity();
        // Cleared so that the wait below passes only once the landing screen sets a new payload.
        MainApplication.payload = null;
        Robolectric.buildActivity(ActivityLanding.class, landing).setup();
        allow();
        Jobs.await(() -> MainApplication.payload != null);
        // The same category number that the full-screen test's file message is sent with.
        assertEquals(19, MainApplication.payload.getCategory());
    }

    /** A second stitch in one run goes to its chat once, though the first editor (closed by Save) was open. */
    @Test
    public void twoStitchesInOneRunEachReachTheChatOnce() throws Exception {
        // Two full rounds run in one test, so state left by the first editor is present during the
        // second.
        for (int stitches = 0; stitches < 2; stitches++) {
            StitchActivity stitch = open(new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class));
            tapFaces(stitch);
            ActivityController<StitchImageProcessingActivity> editor = Robolectric.buildActivity(StitchImageProcessingActivity.class,
                    done(stitch)).setup();
            touch(editor.get().findViewById(R.id.imagebutton_add_to_chat));
            Intent[] share = new Intent[1];
            Jobs.await(() -> (share[0] = shadowOf(editor.get()).getNextStartedActivity()) != null);
            assertEquals(SplashActivity.class.getName(), share[0].getComponent().getClassName());
            // Exactly one start per round, the splash screen; a second start would mean the stitch
            // went to the chat twice.
            assertNull(shadowOf(editor.get()).getNextStartedActivity());
            // back from the chat, the user saves the stitch, which closes the editor
            editor.pause().resume();
            touch(editor.get().findViewById(R.id.imagebutton_save));
            Jobs.await(() -> editor.get().isFinishing());
            // The finished editor is torn down before the next round opens a new stitch screen.
            editor.pause().stop().destroy();
        }
    }
}
