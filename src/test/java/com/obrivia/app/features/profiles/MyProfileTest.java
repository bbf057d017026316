/*
 * Drives my own profile screen against a local backend, with a signed-in user and storage
 * permissions granted. The status test edits the status in a dialog and requires the trimmed text
 * in three places: on screen, on the backend and in preferences. Two tests use a phone-sized
 * configuration. One checks that every control is visible and carries its own distinct word, and
 * that the notification tab shows three distinct choices. The other feeds a picked picture back as
 * a crop result and checks the save and cancel buttons.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.profile_2.myprofile.MyProfileActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import local.LocalServers;
import local.user.UserBackend;

/** The home's profile button opens my profile; a new status is saved on the backend. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    private LocalServers servers;
    private UserBackend.User me;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Pia", "pia");
        // storage is allowed, so no screen leaves its permission request open for the next test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void statusIsEditedAndSaved() {
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        // the binding puts editStatus on the status text
        Jobs.tap(screen.findViewById(R.id.textView_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_status)).setText("  Out hiking  ");
        Jobs.tap(dialog.findViewById(R.id.save_status));
        // The dialog closes only after the save has gone through, so the assertions below wait for
        // that.
        Jobs.await(() -> !dialog.isShowing());
        assertEquals("Out hiking", ((TextView) screen.findViewById(R.id.textView_status)).getText().toString());
        assertEquals("Out hiking", servers.user.userByToken(me.token).status);
        assertEquals("Out hiking", PreferenceUtils.getCurrentUserStatus(""));
    }

    /** On a phone's screen: each control shows with a word of its own; the notification tab names its three choices. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachControlShowsWithItsWord() {
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        // Runs the work the screen has posted to the main looper, so views set up after layout are
        // in place before they are checked.
        ShadowLooper.idleMainLooper();
        int[] controls = {R.id.back_button, R.id.change_picture, R.id.iv_more, R.id.account, R.id.notification,
                R.id.more, R.id.submissions, R.id.address_wrapper, R.id.transaction_wrapper, R.id.tv_know_how};
        Set<String> words = new HashSet<>();
        for (int id : controls) {
            Jobs.assertSeen(screen.findViewById(id));
            words.add(word(screen.findViewById(id)));
        }
        // The set has one entry per control only if no two controls share a word; the message
        // lists the words that were found.
        assertEquals(words.toString(), controls.length, words.size());

        Jobs.tap(screen.findViewById(R.id.notification));
        words.clear();
        for (int id : new int[]{R.id.textView_default, R.id.textView_semi_private, R.id.textView_private}) {
            Jobs.assertSeen(screen.findViewById(id));
            words.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        assertEquals(words.toString(), 3, words.size());
    }

    /** On a phone's screen: once a picture is picked, save and cancel show apart; cancel hides both. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPickedPictureShowsSaveAndCancelApart() throws Exception {
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        Jobs.tap(screen.findViewById(R.id.change_picture));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the gallery item, since a popup menu item cannot be
        // tapped here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.open_gallery));
        // the crop screen hands back the Uri of the picked picture
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        // A real 64 by 64 JPEG is written, so that decoding the returned Uri succeeds.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is returned against the intent the screen started for it, so the screen's own
        // result handling runs.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView save = screen.findViewById(R.id.save_picture);
        ImageView cancel = screen.findViewById(R.id.cancel_picture);
        Jobs.await(save::isShown);
        Jobs.assertSeen(save);
        Jobs.assertSeen(cancel);
        // The two backgrounds are read as GradientDrawable fills, and their colors must differ for
        // the buttons to show apart.
        assertNotEquals(((GradientDrawable) save.getDrawable()).getColor().getDefaultColor(),
                ((GradientDrawable) cancel.getDrawable()).getColor().getDefaultColor());

        Jobs.tap(cancel);
        assertFalse(save.isShown() || cancel.isShown());
    }

    /** The word shown on a control, or by the label beside it. */
    private static String word(View control) {
        View label = control;
        ViewGroup box = (ViewGroup) control.getParent();
        for (int i = 0; i < box.getChildCount() && !(label instanceof TextView); i++) {
            label = box.getChildAt(i);
        }
        assertTrue(control + " has a word", label instanceof TextView);
        Jobs.assertSeen(label);
        return ((TextView) label).getText().toString();
    }
}
