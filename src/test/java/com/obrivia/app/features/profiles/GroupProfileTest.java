/*
 * Tests the group profile against local servers that are set up before each test and closed after
 * it. The rename test creates the group on the backend through the presenter and waits for its
 * callback. It then saves a matching local group row, opens the group's conversation, and goes
 * through the title and the edit, name and save views. It ends by polling the backend until the
 * group's record carries the new name. The other test opens a profile for a group id never stored
 * on the phone and expects the screen to be finishing.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.profile_2.groupprofile.GroupProfileActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.presenter.GroupRequestsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import local.LocalServers;
import local.user.UserBackend;

/** The group chat's title opens the group's profile; the admin renames the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileTest {

    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        ChatService.bindable();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void theAdminRenamesTheGroup() throws Exception {
        // The nanoTime suffix keeps the username, and below the group id, different on every run
        // against the same servers.
        UserBackend.User bo = servers.user.addUser("+919877700001", "Bo", "bo" + System.nanoTime());
        UserBackend.User me = Jobs.signIn(servers, "Gia", "gia");
        String groupId = "group" + System.nanoTime();
        // Members are comma-joined with the signed-in user first, and the names follow the same
        // order as the ids.
        String ids = me.id + "," + bo.id;
        String names = me.username + "," + bo.username;
        final boolean[] created = {false};
        // The callback only raises a flag, and a failure does nothing, so a failed create shows as
        // the wait below never ending.
        new GroupRequestsPresenter().updateGroup(null, true, me.token, groupId, "Trip", ids, names, "", "",
                me.id, me.username, new GroupRequestsPresenter.ToGroupUpdated() {
                    public void onGroupUpdated(Payload payload, boolean isGroupCreated) {
                        created[0] = true;
                    }

                    public void onGroupUpdateFailed() {
                    }
                });
        Jobs.await(() -> created[0]);
        // The local row mirrors what was sent to the backend, so the conversation and profile find
        // the group and its admin on the phone.
        FloMember group = new FloMember();
        group.id = groupId;
        group.name = "Trip";
        group.members = ids;
        group.membersUsernames = names;
        group.admin = me.id;
        group.adminUsername = me.username;
        group.pictureUrl = "";
        group.thumb = "";
        group.save();

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", groupId).putExtra("TITLE", "Trip")).setup().get();
        Jobs.tap(chat.findViewById(R.id.title1));
        Jobs.tap(chat.findViewById(R.id.buttonEdit));
        ((EditText) chat.findViewById(R.id.name)).setText("Trip 2027");
        Jobs.tap(chat.findViewById(R.id.buttonSave));
        // The backend record of the group holds its name first, and after the save it must still
        // have three entries.
        Jobs.await(() -> "Trip 2027".equals(servers.user.groupOf(groupId).get(0)));
        assertEquals(3, servers.user.groupOf(groupId).size());
    }

    @Test
    public void aGroupNotOnThePhoneClosesItsProfile() {
        Jobs.signIn(servers, "Gia", "gia");
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class)
                        .putExtra("SENDER_ID", "group" + System.nanoTime())).setup().get();
        // The screen is already finishing after setup, so it closed itself while starting because
        // the group is not on the phone.
        assertTrue(profile.isFinishing());
    }
}
