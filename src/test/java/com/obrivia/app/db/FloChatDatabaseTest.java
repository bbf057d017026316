/*
 * Checks FloChatDatabase's DBFlow setup directly with SQLite queries. It covers the database's
 * name and version, saving, finding and updating a Chat row, User rows keyed by phone, and a Queue
 * whose generated ids keep insertion order. FlowManager is initialised before each test and
 * destroyed after it.
 */
package com.obrivia.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloChatDatabaseTest {

    @Before
    public void openDatabase() {
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void closeDatabase() {
        FlowManager.destroy();
    }

    @Test
    public void chatRowIsSavedFoundByChatAndTimeAndUpdated() {
        assertEquals("flochat_db", FlowManager.getDatabase(FloChatDatabase.class).getDatabaseName());
        // This expected version has to change whenever the database version changes.
        assertEquals(12, FlowManager.getDatabase(FloChatDatabase.class).getDatabaseVersion());

        Chat chat = new Chat();
        chat.senderId = "u1:1";
        chat.isMine = true;
        chat.category = 7;
        chat.data = "{\"text\":\"hi\"}";
        chat.status = 0;
        chat.time = 1000L;
        chat.save();

        Chat found = SQLite.select().from(Chat.class)
                .where(Chat_Table.senderId.like("u1:%")).and(Chat_Table.time.eq(1000L)).querySingle();
        assertEquals("{\"text\":\"hi\"}", found.getData());
        assertTrue(found.getMine());

        found.status = 2;
        // update() rewrites the existing row, which is why the count below stays at one.
        found.update();
        assertEquals(2, SQLite.select().from(Chat.class).where(Chat_Table.senderId.eq("u1:1")).querySingle().getStatus());
        assertEquals(1, SQLite.select().from(Chat.class).queryList().size());
    }

    @Test
    public void contactsAreKeyedByPhoneAndQueueKeepsItsOrder() {
        User user = new User();
        user.phone = "+15550100";
        user.name = "Ann";
        user.userId = "";
        user.save();
        user.userId = "u7";
        // Saving again with the same phone replaces the row instead of adding one, as the size
        // check shows.
        user.save();

        List<User> users = SQLite.select().from(User.class).where(User_Table.userId.notEq("")).queryList();
        assertEquals(1, users.size());
        assertEquals("u7", users.get(0).getUserId());

        Queue first = new Queue();
        first.setPayload("p1");
        first.save();
        Queue second = new Queue();
        second.setPayload("p2");
        second.save();
        // Ids grow with each save, and the plain select is expected to return the oldest payload,
        // p1, first.
        assertTrue(second.id > first.id);
        assertEquals("p1", SQLite.select().from(Queue.class).querySingle().getPayload());

        // Once p1 is deleted, p2 becomes the row that select returns.
        first.delete();
        assertFalse(first.exists());
        assertEquals("p2", SQLite.select().from(Queue.class).querySingle().getPayload());
    }
}
