/*
 * Drives the landing screen's world grid from a fresh sign-in through to a friend's profile sheet.
 * Asha comes from a fake address book, and the contact sync stores her as a FloMember. The grid
 * fills only after that sync, so the test polls both while advancing the main looper's clock. It
 * then lays out the grid, taps the first card, finds the BottomSheetVipProfile fragment and taps
 * its chat and audio buttons. The helper started scans the landing screen's started intents for
 * each expected activity.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.landingpage.BottomSheetVipProfile;
import com.obrivia.app.features.landingpage.FragmentWorld;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.ui.onboarding.InviteTest;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A friend's card on the landing's world grid opens their profile sheet, which starts a chat or a call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WorldProfileTest {

    /**
     * Reads started intents in order until one targets the given class and returns it. Every
     * intent passed over is consumed, so a later call cannot see it; returns null when the queue
     * runs out.
     */
    private static Intent started(Activity screen, Class<?> type) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aFriendsCardOpensTheProfileThenChatAndAudioCall() throws Exception {
        Broker.signIn();
        // a fresh start: nothing shared into the app is waiting to be sent (an earlier test may have left it)
        MainApplication.payload = null;
        PreferenceUtils.setCountryCode("IN");
        // Robolectric then reports these permissions as granted, so the app's permission checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asha is in the phone's contacts and on the app: the contact sync keeps her as a friend
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new InviteTest.AddressBook());
        Broker.serveBinds(Broker.connect());
        // a fresh start: no contact sync asked for yet, so the world grid asks for one first
        Constants.CONTACT_SYNC_PROCESS = 0;

        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // Stays null if no FragmentWorld is attached, and the waits below would then fail with a
        // NullPointerException.
        RecyclerView world = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentWorld) {
                world = f.getView().findViewById(R.id.recycler_view);
            }
        }
        // A final copy, so the lambda below can read it.
        RecyclerView grid = world;
        // the grid waits up to 5 s on its clock for the sync, which takes what it takes here
        Broker.await("contact sync", () -> SQLite.select().from(FloMember.class)
                .where(FloMember_Table.username.eq("asha")).querySingle() != null);
        Broker.await("world grid", () -> {
            // Each poll moves the main looper's clock forward by one second, so the grid's 5 s
            // wait runs out within about five polls, not in real time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        String asha = SQLite.select().from(FloMember.class).where(FloMember_Table.username.eq("asha")).querySingle().id;
        // Measuring and laying out the grid at 480 by 4000 px makes the RecyclerView create and
        // bind its child views; before this getChildAt(0) would be null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        // friends come first
        View card = grid.getChildAt(0);
        assertEquals("asha", ((TextView) card.findViewById(R.id.title)).getText().toString());
        Jobs.tap(card);

        // The card tap added this fragment; if it is missing, profile stays null and getDialog()
        // fails.
        BottomSheetVipProfile profile = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetVipProfile) {
                profile = (BottomSheetVipProfile) f;
            }
        }
        Dialog sheet = profile.getDialog();
        assertEquals("asha", ((TextView) sheet.findViewById(R.id.profile_name)).getText().toString());

        Jobs.tap(sheet.findViewById(R.id.ll_chat));
        Intent chat = started(home, ActivityConversation.class);
        assertNotNull("no chat", chat);
        assertEquals(asha, chat.getStringExtra("SENDER_ID"));
        // The title extra holds the contact's name from the address book, not the username shown
        // on the card.
        assertEquals("Asha Rao", chat.getStringExtra("TITLE"));

        // Reuses the same sheet, and started() carries on from where the chat lookup stopped
        // reading.
        Jobs.tap(sheet.findViewById(R.id.ll_audio));
        Intent call = started(home, AudioConferenceCallingActivity.class);
        assertNotNull("no call", call);
        assertEquals(asha, call.getStringExtra("TO_ID"));
    }
}
