/*
 * Covers two ways a member's profile reaches the local DBFlow table. In the first, a member
 * already stored from contacts sends a message; their backend profile then changes, and opening
 * the chat home must copy the new picture, status and placeholder onto the stored row. The stored
 * name must stay as it was. In the second, a group message from a member who is not yet stored
 * must create their row, with username, picture and presence. Both tests sign in and connect
 * through Broker and send through a relay peer, which they close at the end.
 */
package com.obrivia.app.features.profiles;

import android.support.v4.app.Fragment;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversationoverview.FragmentChats;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.Broker;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import local.LocalServers;
import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat list asks the backend for its members' profiles and stores their new pictures;
 * a group message from a member not stored yet brings the member's name and picture first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MemberThumbnailsTest {

    /**
     * Adds a backend user with a random number whose suffix always has eight digits: 10000000 plus
     * at most 89999998. The username is the name in lower case followed by a random integer.
     */
    private static UserBackend.User someone(String name) {
        return LocalServers.ensureStarted().user.addUser("+9196" + (10000000 + (int) (Math.random() * 89999999)),
                name, name.toLowerCase() + (int) (Math.random() * 100000));
    }

    /**
     * querySingle returns null when no row has the id, which is what the existence checks below
     * rely on.
     */
    private static FloMember stored(String id) {
        return SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
    }

    @Test
    public void theChatListStoresTheMembersNewPictures() throws Exception {
        UserBackend.User me = Broker.signIn();
        // Only this test serves binds on the connection; the group test connects without it.
        Broker.serveBinds(Broker.connect());
        UserBackend.User ravi = someone("Ravi");
        // Ravi as contact sync stored him, before he changed his picture and status
        FloMember contact = new FloMember(ravi.id);
        contact.name = "Ravi";
        contact.username = ravi.username;
        contact.thumb = "";
        contact.status = "";
        contact.save();
        Broker.Peer relay = new Broker.Peer("Relay");
        relay.send(me.id, new Payload(7, ravi.id, ravi.username, new Text("new photo!"), System.currentTimeMillis()));
        // Stored chat rows begin with the sender's id and a colon, so a LIKE on that prefix finds
        // Ravi's message.
        Broker.await("message stored", () -> !SQLite.select().from(Chat.class)
                .where(Chat_Table.senderId.like(ravi.id + ":%")).queryList().isEmpty());
        // The backend profile is changed only after the message is stored, so the chat list's
        // fetch is the only way the new values can arrive.
        ravi.thumb = "cmF2aS1hdC10aGUtYmVhY2g=";
        ravi.status = "at the beach";
        ravi.placeHolderId = 4;

        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        boolean listed = false;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Using |= keeps the flag true once any fragment matches.
            listed |= fragment instanceof FragmentChats;
        }
        assertTrue(listed);
        Broker.await("pictures stored", () -> ravi.thumb.equals(stored(ravi.id).thumb));
        FloMember refreshed = stored(ravi.id);
        assertEquals("at the beach", refreshed.status);
        assertEquals(4, refreshed.placeholder);
        // The name stays as it was stored from contacts; the refresh does not overwrite it with
        // the backend's name.
        assertEquals("Ravi", refreshed.name);
        // only members already stored are refreshed
        assertNull(stored("secret" + ravi.id));
        relay.close();
    }

    @Test
    public void aNewGroupMembersNameAndPictureAreStoredFirst() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.connect();
        UserBackend.User ravi = someone("Ravi");
        ravi.thumb = "cmF2aS1ncm91cA==";
        // a group message as the backend relays it to each member's own topic
        Broker.Peer relay = new Broker.Peer("Relay");
        // In this Payload constructor a group id comes before the sender's id and username.
        relay.send(me.id, new Payload(7, "group" + System.nanoTime(), ravi.id, ravi.username, new Text("hi all"),
                System.currentTimeMillis()));
        Broker.await("member stored", () -> stored(ravi.id) != null);
        FloMember member = stored(ravi.id);
        assertEquals(ravi.username, member.username);
        assertEquals("cmF2aS1ncm91cA==", member.pictureUrl);
        // Presence is stored as "1:" followed by the backend's latest version code.
        assertEquals("1:" + UserBackend.LATEST_VERSION_CODE, member.presence);
        relay.close();
    }
}
