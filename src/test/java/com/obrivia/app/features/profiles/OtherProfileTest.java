/*
 * Tests another member's profile, opened directly or from a conversation's title, against local
 * servers and a freshly signed-in user for each test. A member is added on the backend and saved
 * as a local row, then blocked or unblocked through the block view and the positive button of its
 * confirmation dialog. Each test waits for the label to change, then checks the blocked list on
 * the backend and the block list kept in PreferenceUtils. One test instead seeds the local list
 * with a longer id that begins with the member's id and expects both screens to still offer
 * blocking.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.profile_2.otherprofile.OtherProfileActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import local.LocalServers;
import local.user.UserBackend;

/** A member's profile is refreshed from the backend; blocking them is sent and kept. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    private LocalServers servers;
    private UserBackend.User me;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Ola", "ola");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void profileIsRefreshedAndTheMemberBlocked() {
        // The backend has a status while the local row has an empty status and an old username, so
        // seeing the backend's status proves the screen fetched the member again.
        UserBackend.User kai = servers.user.addUser("+919844400001", "Kai", "kai" + System.nanoTime());
        kai.status = "Gone fishing";
        FloMember local = new FloMember();
        local.id = kai.id;
        local.name = "Kai";
        local.username = "old-name";
        local.phone = kai.phone;
        local.status = "";
        local.save();

        // as the conversation's header opens it for a secret chat
        OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class)
                        .putExtra("SENDER_ID", "secret" + kai.id)).setup().get();
        TextView status = screen.findViewById(R.id.textView_status);
        Jobs.await(() -> "Gone fishing".equals(status.getText().toString()));

        Jobs.tap(screen.findViewById(R.id.block_wrapper));
        // The latest dialog is the confirmation, and only its positive button sends the block.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Jobs.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        TextView block = screen.findViewById(R.id.textView_block);
        Jobs.await(() -> block.getText().toString().startsWith("UNBLOCK"));
        // The block must land in two places: the backend's list for this user, and the local list,
        // which with one blocked member holds just that id.
        assertTrue(servers.user.userByToken(me.token).blocked.contains(kai.id));
        assertEquals(kai.id, PreferenceUtils.getBlockList(""));
        // The screen reports RESULT_OK to whatever opened it once a block was made.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aMemberBlockedAndUnblockedInOneVisitIsUnblocked() {
        UserBackend.User kai = storedMember("+919844400002");
        // the chat's title opens the member's profile over the messages
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", kai.id).putExtra("TITLE", "Kai")).setup().get();
        Jobs.tap(chat.findViewById(R.id.title1));
        TextView block = chat.findViewById(R.id.block_user);
        // The first pass blocks and waits for the unblock label, and the second unblocks and waits
        // for the block label again.
        for (int label : new int[]{R.string.unblock_this_ex_creep_, R.string.block_this_weirdo}) {
            Jobs.tap(chat.findViewById(R.id.block_wrapper));
            Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            Jobs.await(() -> chat.getString(label).equals(block.getText().toString()));
        }
        // After blocking and unblocking in one visit, both the backend's list and the local list
        // are empty.
        assertFalse(servers.user.userByToken(me.token).blocked.contains(kai.id));
        assertEquals("", PreferenceUtils.getBlockList(""));
    }

    @Test
    public void aMemberBlockedAndUnblockedOnTheirProfileScreenIsUnblocked() {
        UserBackend.User kai = storedMember("+919844400003");
        OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class)
                        .putExtra("SENDER_ID", kai.id)).setup().get();
        TextView block = screen.findViewById(R.id.textView_block);
        // The profile screen uses these fixed labels rather than the conversation's string
        // resources, but the block and unblock cycle is the same.
        for (String label : new String[]{"UNBLOCK THIS CONTACT", "BLOCK THIS CONTACT"}) {
            Jobs.tap(screen.findViewById(R.id.block_wrapper));
            Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            Jobs.await(() -> label.equals(block.getText().toString()));
        }
        assertFalse(servers.user.userByToken(me.token).blocked.contains(kai.id));
        assertEquals("", PreferenceUtils.getBlockList(""));
    }

    /** Someone blocked whose id begins with Kai's leaves Kai unblocked on both of his profile screens. */
    @Test
    public void aLongerBlockedIdHoldingTheMembersIdLeavesThemUnblocked() {
        UserBackend.User kai = storedMember("+919844400004");
        // The stored list holds only an id that begins with the member's own, for example "427"
        // for a member "42", so neither screen may read that as the member being blocked.
        PreferenceUtils.setBlockList(kai.id + "7");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", kai.id).putExtra("TITLE", "Kai")).setup().get();
        Jobs.tap(chat.findViewById(R.id.title1));
        assertEquals(chat.getString(R.string.block_this_weirdo), ((TextView) chat.findViewById(R.id.block_user)).getText().toString());
        OtherProfileActivity screen = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class)
                        .putExtra("SENDER_ID", kai.id)).setup().get();
        assertEquals("BLOCK THIS CONTACT", ((TextView) screen.findViewById(R.id.textView_block)).getText().toString());
    }

    /** Kai, on the backend and in the phone's members. */
    private UserBackend.User storedMember(String phone) {
        // Only the id, username and an empty thumb are stored locally, which is enough for both
        // screens to find the member.
        UserBackend.User kai = servers.user.addUser(phone, "Kai", "kai" + System.nanoTime());
        FloMember local = new FloMember();
        local.id = kai.id;
        local.username = kai.username;
        local.thumb = "";
        local.save();
        return kai;
    }
}
