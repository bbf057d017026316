package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.conversationoverview.DialogSearchUsername;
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

/** PRF-10: the chat list's search opens the username dialog; a member found is kept and chatted with. */
@RunWith(RobolectricTestRunner.class)
public class UsernameSearchTest {

    private LocalServers servers;
    private AppCompatActivity home;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        Jobs.signIn(servers, "Mia", "mia");
        // the splash screen's update check caches the placeholder pictures
        new com.obrivia.app.presenter.AppUpdateRequestPresenter().getUpdateSplash(
                com.obrivia.app.utils.PreferenceUtils.getCurrentUserToken(""), 193, 1, 1, 0);
        Jobs.await(() -> !com.obrivia.app.utils.PreferenceUtils.getPlaceholder("1", "").isEmpty());
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    private DialogSearchUsername search(String username) {
        // as FragmentChats and ActivityChat's button open it
        DialogSearchUsername dialog = new DialogSearchUsername(home);
        EditText text = dialog.findViewById(R.id.edittext_search);
        text.setText(username);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return dialog;
    }

    @Test
    public void aMemberIsFoundKeptAndOpenedInAChat() {
        UserBackend.User zed = servers.user.addUser("+919822200001", "Zed", "zed" + System.nanoTime());
        DialogSearchUsername dialog = search(zed.username);
        TextView found = dialog.findViewById(R.id.contact_username);
        Jobs.await(() -> zed.username.equals(found.getText().toString()));

        Jobs.tap(dialog.findViewById(R.id.card_contact));
        FloMember kept = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(zed.id)).querySingle();
        assertEquals(zed.username, kept.username);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityConversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(zed.id, chat.getStringExtra("SENDER_ID"));
    }

    @Test
    public void anUnknownUsernameShowsTheNotFoundText() {
        DialogSearchUsername dialog = search("nobody-" + System.nanoTime());
        TextView none = dialog.findViewById(R.id.textView_no_result_found);
        Jobs.await(() -> none.getText().length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Imaginary_friend_username_not_found),
                none.getText().toString());
    }
}
