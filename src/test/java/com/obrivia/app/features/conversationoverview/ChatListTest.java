package com.obrivia.app.features.conversationoverview;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.Broker;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat list: a new conversation shows its unread count; from its menu a ping goes out and the
 * chat can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatListTest {

    @Test
    public void unreadCountThenPingThenClear() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        FragmentChats chats = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChats) {
                chats = (FragmentChats) fragment;
            }
        }
        RecyclerView list = chats.getView().findViewById(R.id.recyclerView);

        Broker.Peer asha = new Broker.Peer("Asha");
        long time = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("hey " + i), time + i));
            asha.next();
        }
        Broker.await("unread count", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 1
                    && "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.txt_unread_count)).getText().toString());
        });

        View row = list.getChildAt(0).findViewById(R.id.chat_overview_wrapper);
        row.performLongClick();
        chats.onContextItemSelected(new RoboMenuItem(2));
        Broker.await("ping", () -> asha.next().category == 32);

        chats.onContextItemSelected(new RoboMenuItem(0));
        assertTrue(SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(asha.id + "%")).queryList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        asha.close();
    }
}
