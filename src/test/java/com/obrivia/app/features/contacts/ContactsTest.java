/*
 * Checks that the contacts list, reached from two screens, shows the address-book entries and
 * opens a chat when a contact row is tapped. setUp runs before each test: it signs in, clears
 * MainApplication.payload, grants READ_CONTACTS, registers InviteTest.AddressBook as the contacts
 * provider and connects, all before any activity is built. Each test then finds its RecyclerView
 * and hands it to synced. synced waits for two rows, lays them out and checks the second.
 * opensAshasChat then taps the first row and compares the started intent with the FloMember row
 * stored for "asha".
 */
package com.obrivia.app.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.landingpage.BottomSheetMenuWrapper;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.ui.onboarding.InviteTest;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's contacts, synced with the backend, listed on the chat home's Contacts tab and in
 * the landing menu's "chat"; a contact on the app opens a chat, one who is not can be invited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        Broker.signIn();
        // a fresh start: nothing shared into the app is waiting to be sent (an earlier test may have left it)
        MainApplication.payload = null;
        // the address book holds Asha (on the app) and Ravi (not)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric now sends every content-resolver query on ContactsContract.AUTHORITY to
        // InviteTest.AddressBook for the rest of the test.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new InviteTest.AddressBook());
        Broker.serveBinds(Broker.connect());
    }

    /** The list once the sync has shown both contacts, laid out; checks Ravi's row offers an invite. */
    private static RecyclerView synced(RecyclerView list) throws Exception {
        // The count must be exactly 2, one row for each entry in the address book.
        Broker.await("contact sync", () -> list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay out views by itself. MeasureSpec 0 means UNSPECIFIED with size
        // 0, and the 480x2000 layout creates the child rows that getChildAt reads; without these
        // calls there are no children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Index 1 relies on the adapter listing Asha first and Ravi second.
        View ravi = list.getChildAt(1);
        assertEquals("Ravi Kumar", ((TextView) ravi.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.invite).getVisibility());
        return list;
    }

    /** Taps Asha's row: her conversation is opened. */
    private static void opensAshasChat(Activity screen, RecyclerView list) {
        View asha = list.getChildAt(0);
        assertEquals("@asha", ((TextView) asha.findViewById(R.id.contact_username)).getText().toString());
        Jobs.tap(asha);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        // A tap may start more than one activity, so started intents are drained until one targets
        // ActivityConversation. If none does, the queue runs out and the value is null.
        while (chat != null && !ActivityConversation.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no conversation opened", chat);
        // The expected SENDER_ID is the id of the stored "asha" member, so the intent must carry
        // the same id that the database holds.
        FloMember stored = SQLite.select().from(FloMember.class).where(FloMember_Table.username.eq("asha")).querySingle();
        assertEquals(stored.id, chat.getStringExtra("SENDER_ID"));
        assertEquals("Asha Rao", chat.getStringExtra("TITLE"));
    }

    @Test
    public void theChatHomesContactsTabOpensAChat() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before they are searched.
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        // If more than one FragmentContacts is attached, the last one found is kept.
        FragmentContacts contacts = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentContacts) {
                contacts = (FragmentContacts) f;
            }
        }
        opensAshasChat(home, synced(contacts.getView().findViewById(R.id.recycler_view)));
    }

    @Test
    public void theLandingMenusChatListsContactsAndOpensAChat() throws Exception {
        PreferenceUtils.setCountryCode("IN");
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Opening the menu attaches the BottomSheetMenuWrapper, so the lookup below comes after
        // this tap.
        Jobs.tap(home.findViewById(R.id.menu));
        BottomSheetMenuWrapper menu = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMenuWrapper) {
                menu = (BottomSheetMenuWrapper) f;
            }
        }
        // The chat entry shows the contacts list inside the same dialog, and that dialog's
        // recycler_view is what synced receives.
        Jobs.tap(menu.getDialog().findViewById(R.id.chat));
        opensAshasChat(home, synced(menu.getDialog().findViewById(R.id.recycler_view)));
    }
}
