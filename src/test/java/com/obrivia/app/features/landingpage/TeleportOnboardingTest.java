/*
 * Follows the landing menu to the teleport tutorial, with the contacts provider replaced by a test
 * address book, then checks the tutorial's contact list. Tapping a contact who is on the app
 * starts ConnectActivity for that member, and tapping one who is not starts a share chooser. The
 * search field filters the list. openTutorial() does the common route and returns once the list
 * holds its three rows; started() pulls the next intent while skipping permission screens.
 */
package com.obrivia.app.features.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.ui.onboarding.InviteTest;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The landing's camera menu opens the teleport tutorial over the contacts: a friend on the
 * app is teleported with, one who is not is invited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TeleportOnboardingTest {

    /**
     * Skips DexterActivity intents the same way as the challenges tests, returning the first other
     * intent or null when none is queued.
     */
    private static Intent started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals("com.karumi.dexter.DexterActivity")) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /** The landing menu's teleport opens the tutorial: its list is the tutorial, then Asha and Ravi once synced. */
    private ActivityTeleportOnboarding openTutorial() throws Exception {
        Broker.signIn();
        // a fresh start: nothing shared into the app is waiting to be sent (an earlier test may have left it)
        MainApplication.payload = null;
        PreferenceUtils.setCountryCode("IN");
        // Granted before the landing is built, so the contacts read and the later screens find
        // these permissions already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the address book: Asha (on the app) and Ravi (not)
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new InviteTest.AddressBook());
        Broker.serveBinds(Broker.connect());

        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // The menu must be opened before its teleport entry can be tapped.
        Jobs.tap(home.findViewById(R.id.menu));
        Jobs.tap(home.findViewById(R.id.teleport_wrapper));
        Intent open = started(home);
        assertEquals(ActivityTeleportOnboarding.class.getName(), open.getComponent().getClassName());

        ActivityTeleportOnboarding tutorial = Robolectric.buildActivity(ActivityTeleportOnboarding.class, open).setup().get();
        RecyclerView list = tutorial.findViewById(R.id.recycler_view);
        // The three rows are the tutorial row plus the two contacts of the test address book.
        Broker.await("contacts", () -> list.getAdapter().getItemCount() == 3);
        return tutorial;
    }

    @Test
    public void aFriendIsTeleportedWithAndAnotherInvited() throws Exception {
        ActivityTeleportOnboarding tutorial = openTutorial();
        RecyclerView list = tutorial.findViewById(R.id.recycler_view);
        // The 480 by 4000 layout creates the rows, so getChildAt can reach rows 1 and 2.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        View asha = list.getChildAt(1);
        View ravi = list.getChildAt(2);
        assertEquals("@asha", ((TextView) asha.findViewById(R.id.contact_username)).getText().toString());
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.invite).getVisibility());

        Jobs.tap(asha);
        Intent teleport = started(tutorial);
        assertNotNull("no teleport", teleport);
        assertEquals(ConnectActivity.class.getName(), teleport.getComponent().getClassName());
        // The expected id is read from the FloMember table by username, which ties the intent to
        // the stored member rather than to a fixed value.
        String ashaId = SQLite.select().from(FloMember.class).where(FloMember_Table.username.eq("asha")).querySingle().id;
        assertEquals(ashaId, teleport.getStringExtra("SENDER_ID"));

        // The same queue is read again. The teleport intent was already taken, so this one is the
        // invite.
        Jobs.tap(ravi);
        Intent invite = started(tutorial);
        // The invite is a chooser; the share intent it wraps sits under EXTRA_INTENT and carries
        // the store link in its text.
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent text = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.obrivia.app"));
    }

    /** A search that finds no one keeps its field on screen, so the query can be corrected. */
    @Test
    public void aSearchThatFindsNoOneCanBeCorrected() throws Exception {
        ActivityTeleportOnboarding tutorial = openTutorial();
        RecyclerView list = tutorial.findViewById(R.id.recycler_view);

        EditText search = tutorial.findViewById(R.id.search_friends);
        search.setText("ashq");
        // With three rows in all, a query that matches no one leaves only the tutorial row (1).
        // The corrected query matches one contact, giving 2.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("asha");
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
