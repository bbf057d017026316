/*
 * Exercises the chat list fragment of the home activity against the local broker and backend.
 * chatList builds the home activity and finds its FragmentChats. The tests then act on a row by
 * long-pressing it and calling onContextItemSelected with a RoboMenuItem id: 2 and 0 in the first
 * test, 1 in the second. The first test checks that two texts give one row with an unread count of
 * 2 and the latest text, that item 2 sends the peer a category-32 payload, and that item 0 deletes
 * the peer's chats. The second test creates a group through the presenter, then leaves it with
 * item 1 and checks the payload, the backend record and the local rows.
 */
package com.obrivia.app.features.conversationoverview;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.GroupLeave;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.GroupRequestsPresenter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import local.LocalServers;
import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat list: a new conversation shows its unread count and last text; from its menu a ping goes out and the
 * chat can be cleared; a group can be left from the same menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatListTest {

    /**
     * setup() drives the home activity to resumed so its fragments are attached, and the helper
     * throws AssertionError if none of them is a FragmentChats.
     */
    private static FragmentChats chatList() {
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChats) {
                return (FragmentChats) fragment;
            }
        }
        throw new AssertionError("no chat list");
    }

    @Test
    public void unreadCountAndLastTextThenPingThenClear() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        // The list is built before any message arrives, so the row has to appear through live
        // updates rather than on first load.
        FragmentChats chats = chatList();
        RecyclerView list = chats.getView().findViewById(R.id.recyclerView);

        Broker.Peer asha = new Broker.Peer("Asha");
        long time = System.currentTimeMillis();
        // The two texts carry times time and time + 1, so "hey 1" is the later one and must be
        // shown as last. Both stay unread, which gives a count of 2.
        for (int i = 0; i < 2; i++) {
            asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("hey " + i), time + i));
            asha.next();
        }
        // The list is measured and laid out on every poll, because rows only exist after layout
        // and the data may still be arriving.
        Broker.await("unread count and last text", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 1
                    && "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.txt_unread_count)).getText().toString())
                    && "hey 1".equals(((TextView) list.getChildAt(0).findViewById(R.id.txt_last_message)).getText().toString());
        });

        View row = list.getChildAt(0).findViewById(R.id.chat_overview_wrapper);
        // RoboMenuItem carries only an id, so the chat the action applies to comes from the long
        // press made just before it.
        row.performLongClick();
        chats.onContextItemSelected(new RoboMenuItem(2));
        // Each poll calls asha.next(), which takes one payload, so any payloads before the
        // category-32 one are passed over.
        Broker.await("ping", () -> asha.next().category == 32);

        // Item 0 must remove every Chat row whose senderId starts with the peer's id and also
        // empty the adapter.
        chats.onContextItemSelected(new RoboMenuItem(0));
        assertTrue(SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(asha.id + "%")).queryList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        asha.close();
    }

    @Test
    public void theAdminLeavesAGroupAndHandsItOn() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();
        Broker.serveBinds(service);
        // the group as the new-group menu made it: on the backend, stored here, announced to Asha
        String group = "group" + System.nanoTime();
        // Members and usernames are comma-joined with this user first. This category-3 payload is
        // the one the peer must receive once it is published.
        Payload create = new Payload(3, group, me.id, me.username, new GroupCreate("Trip", me.id + "," + asha.id,
                me.username + "," + asha.username, "", ""), System.currentTimeMillis());
        // The callback may fire off the test thread, so created is an AtomicBoolean that the await
        // polls.
        AtomicBoolean created = new AtomicBoolean();
        new GroupRequestsPresenter().updateGroup(create, true, me.token, group, "Trip", me.id + "," + asha.id,
                me.username + "," + asha.username, "", "", me.id, me.username, new GroupRequestsPresenter.ToGroupUpdated() {
                    @Override
                    public void onGroupUpdated(Payload payload, boolean isGroupCreated) {
                        created.set(true);
                    }

                    @Override
                    public void onGroupUpdateFailed() {
                    }
                });
        Broker.await("group on the backend", created::get);
        // The group is first confirmed on the backend, then stored locally, then published,
        // mirroring how the new-group menu makes it.
        Crud.createGroupInDb(create);
        service.publishCreateGroup(create);
        assertEquals(3, asha.next().category);

        FragmentChats chats = chatList();
        RecyclerView list = chats.getView().findViewById(R.id.recyclerView);
        // The group is the only chat here, so after a forced layout row 0 is its row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.chat_overview_wrapper).performLongClick();
        chats.onContextItemSelected(new RoboMenuItem(1));

        // (a backend relay of another run on the same broker may hand on the group's creation again)
        Payload leave = asha.next();
        // This loop keeps reading until a payload that is not category 3 arrives.
        while (leave.category == 3) {
            leave = asha.next();
        }
        // The leave payload names this user as the member and the peer as the new admin, because
        // the peer is the only member left.
        assertEquals(5, leave.category);
        assertEquals(me.id, ((GroupLeave) leave.data).getMember());
        assertEquals(asha.id, ((GroupLeave) leave.data).getAdmin());
        // The backend's record for the group must now hold the name followed by the remaining
        // member only.
        assertEquals(Arrays.asList("Trip", asha.id), LocalServers.ensureStarted().user.groupOf(group));
        Broker.await("left here", () -> SQLite.select().from(Chat.class).where(Chat_Table.data.like("%You left%"))
                .querySingle() != null);
        // The stored group row keeps the peer's id as both its member list and its admin.
        FloMember stored = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(group)).querySingle();
        assertEquals(asha.id, stored.members);
        assertEquals(asha.id, stored.admin);
        asha.close();
    }
}
