/*
 * Checks the username search in two places: the dialog built directly on a bare activity, and the
 * search page inside the landing screen's bottom-sheet menu. The search helper types a name and
 * fires the keyboard's search action, and each test then polls the views until the asynchronous
 * answer shows. A found member is tapped, which stores them in the local FloMember table and
 * starts ActivityConversation. The starting activity's shadow then reports that intent, and the
 * test reads the member's id from its SENDER_ID extra. An unknown name is checked against the
 * not-found string resource.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.conversationoverview.DialogSearchUsername;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.landingpage.BottomSheetMenuWrapper;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import local.LocalServers;
import local.user.UserBackend;

/** The chat list's search dialog and the landing menu's username page; a member found is kept and chatted with. */
@RunWith(RobolectricTestRunner.class)
public class UsernameSearchTest {

    /**
     * Local backends from Jobs.servers(); tests add the people they search for through
     * servers.user.
     */
    private LocalServers servers;
    /**
     * Set by search() to the activity the dialog is built on, so a test can read that activity's
     * started intents after a tap.
     */
    private AppCompatActivity home;

    /**
     * Every test starts with Mia signed in; the landing-menu test then replaces her with a Broker
     * account.
     */
    @Before
    public void setUp() {
        servers = Jobs.servers();
        Jobs.signIn(servers, "Mia", "mia");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * The dialog returned here has already been sent the search, but the answer arrives later, so
     * callers must poll with Jobs.await before reading its views.
     */
    private DialogSearchUsername search(String username) {
        // the splash screen's update check caches the placeholder pictures
        new AppUpdateRequestPresenter().getUpdateSplash(
                PreferenceUtils.getCurrentUserToken(""), 193, 1, 1, 0);
        // Jobs.await keeps polling until placeholder key "1" has a non-empty cached value, so the
        // search never starts before the update check has stored it.
        Jobs.await(() -> !PreferenceUtils.getPlaceholder("1", "").isEmpty());
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as FragmentChats and ActivityChat's button open it
        DialogSearchUsername dialog = new DialogSearchUsername(home);
        EditText text = dialog.findViewById(R.id.edittext_search);
        text.setText(username);
        // Sending IME_ACTION_SEARCH runs the dialog's editor-action handler, just as the
        // keyboard's search key does; setting the text alone starts nothing.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return dialog;
    }

    @Test
    public void aMemberIsFoundKeptAndOpenedInAChat() {
        // The nanoTime suffix keeps the username unique on the shared backend, so no earlier run's
        // user can match; the phone number differs from the other test's.
        UserBackend.User zed = servers.user.addUser("+919822200001", "Zed", "zed" + System.nanoTime());
        DialogSearchUsername dialog = search(zed.username);
        TextView found = dialog.findViewById(R.id.contact_username);
        Jobs.await(() -> zed.username.equals(found.getText().toString()));

        Jobs.tap(dialog.findViewById(R.id.card_contact));
        // Tapping the card must have written the member locally; if no row has zed's id,
        // querySingle gives null and the next line fails.
        FloMember kept = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(zed.id)).querySingle();
        assertEquals(zed.username, kept.username);
        // getNextStartedActivity returns the oldest intent started from home that has not yet been
        // read.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityConversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(zed.id, chat.getStringExtra("SENDER_ID"));
    }

    @Test
    public void onAFreshInstallTheLandingMenuFindsAMemberAndOpensTheChat() throws Exception {
        // Signs in a fresh Broker account, which overwrites Mia's stored session, then connects
        // the MQTT service and registers it for binding so the landing screen can bind it.
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        UserBackend.User zed = servers.user.addUser("+919822200002", "Zed", "zed" + System.nanoTime());
        PreferenceUtils.setCountryCode("IN");
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // the landing's update check stores the default pictures
        Jobs.await(() -> !PreferenceUtils.getPlaceholder(zed.placeHolderId + "", "").isEmpty());
        // the chats page's button opens the main menu
        ((ViewPager) landing.findViewById(R.id.viewPager)).setCurrentItem(2);
        Jobs.tap(landing.findViewById(R.id.menu));
        // The menu tap added a BottomSheetMenuWrapper fragment; the search views live in its
        // dialog, and get() throws if the fragment is missing.
        Dialog menu = ((BottomSheetMenuWrapper) landing.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetMenuWrapper).findFirst().get()).getDialog();
        // The username entry switches the same dialog to its search view, so edittext_search is
        // looked up in menu after this tap.
        Jobs.tap(menu.findViewById(R.id.username));
        EditText text = menu.findViewById(R.id.edittext_search);
        text.setText(zed.username);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View card = menu.findViewById(R.id.card_contact);
        // The result card stays hidden until the answer arrives.
        Jobs.await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(zed.username, ((TextView) card.findViewById(R.id.contact_username)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.avatar)).getDrawable());

        Jobs.tap(card);
        Intent chat = shadowOf(landing).getNextStartedActivity();
        // The landing screen may have started other activities first, so earlier intents are
        // skipped; if none is the chat, getNextStartedActivity returns null and the loop fails
        // with a NullPointerException.
        while (!ActivityConversation.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(landing).getNextStartedActivity();
        }
        assertEquals(zed.id, chat.getStringExtra("SENDER_ID"));
    }

    @Test
    public void anUnknownUsernameShowsTheNotFoundText() {
        DialogSearchUsername dialog = search("nobody-" + System.nanoTime());
        TextView none = dialog.findViewById(R.id.textView_no_result_found);
        // The not-found view is empty until the answer arrives, so any text at all means the
        // search has finished.
        Jobs.await(() -> none.getText().length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Imaginary_friend_username_not_found),
                none.getText().toString());
    }
}
