/*
 * Runs the post-sign-up invite screen against a fake address book. The test grants READ_CONTACTS,
 * registers AddressBook under the contacts authority and connects the service, all before the
 * activity is built. It then waits for the list to hold both contacts, lays it out to get real
 * rows, reads name and username from each row, and presses skip. A signed-in user and a connected
 * service are both needed before setup() runs.
 */
package com.obrivia.app.ui.onboarding;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After sign-up: the phone's contacts are sent to the backend, those already on the app are
 * listed by username and the others can be invited; skip goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class InviteTest {

    /** The phone's address book: two people, one of them on the app. */
    public static class AddressBook extends ContentProvider {
        /**
         * Returns true so the resolver treats the provider as ready.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the same two rows with name and number columns, whatever the uri,
            // projection or selection; writes change nothing.
            MatrixCursor rows = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            rows.addRow(new Object[]{"Asha Rao", "+91 98000 00001"});
            rows.addRow(new Object[]{"Ravi Kumar", "+91 98111 22233"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreSyncedSplitIntoOnTheAppAndToInviteThenSkipGoesHome() throws Exception {
        Broker.signIn();
        // Granted before the activity starts, so its contact read is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Resolver queries for the contacts authority now reach AddressBook.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook());
        // The connected service is handed to serveBinds before the activity is built, so it is in
        // place when setup() runs.
        Broker.serveBinds(Broker.connect());

        ActivityController<InviteActivity> controller = Robolectric.buildActivity(InviteActivity.class).setup();
        InviteActivity invite = controller.get();
        RecyclerView list = invite.findViewById(R.id.recycler_view);
        // Two items, one per contact, appear only after the sync's answer comes back, hence
        // polling.
        Broker.await("contact sync", () -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only when measured and laid out; 2000 px of height
        // leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Builds "name|username;" for each visible row, so one check can find the contact
            // shown with its username.
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText()).append('|')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.contact_username)).getText()).append(';');
        }
        // The row dump is the failure message, which shows what was listed if the match fails.
        assertTrue(rows.toString(), rows.toString().contains("Asha Rao|@asha"));

        invite.findViewById(R.id.skip).performClick();
        // Skip has to start ActivityChat marked as coming from registration; the false default
        // makes a missing extra fail.
        Intent home = shadowOf(invite).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("IS_FROM_REGISTRATION", false));
    }
}
