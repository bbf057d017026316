/*
 * Exercises Crud's queries over the DBFlow tables: listing chats, marking messages read, the chat
 * list's order, group creation, contacts, call logs and shared files. Before each test the
 * database is opened and "me" is set as the current user, and after each test the database is
 * destroyed. The chat and member helpers save rows with only the fields the queries read. A chat
 * row names its chat through a senderId of the form "<chat>:<n>", so "u1:2" belongs to chat u1 and
 * "u10:1" to chat u10.
 */
package com.obrivia.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrivia.app.models.Calls;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.models.mqtt.ChatOverview;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrudTest {

    @Before
    public void openDatabase() {
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());
        // Several expectations depend on this id: "You were added" in the group message, the user
        // being left out of contacts, and a group whose members lack it.
        PreferenceUtils.setCurrentUserId("me");
    }

    @After
    public void closeDatabase() {
        FlowManager.destroy();
    }

    /**
     * Saves one chat row. Crud's getMessageByTime and updateRead find a message within its chat by
     * its time.
     */
    private static void chat(String senderId, boolean mine, int category, String data, int status, long time) {
        Chat chat = new Chat();
        chat.senderId = senderId;
        chat.isMine = mine;
        chat.category = category;
        chat.data = data;
        chat.status = status;
        chat.time = time;
        chat.save();
    }

    /**
     * Saves a FloMember. The members field is a comma-separated list of user ids and is filled
     * only for the group rows.
     */
    private static void member(String id, String name, String username, String phone, String members) {
        FloMember member = new FloMember(id);
        member.name = name;
        member.username = username;
        member.phone = phone;
        member.members = members;
        member.save();
    }

    @Test
    public void unreadMessagesOfAChatAreListedAndMarkedRead() {
        // The rows are saved out of time order, so the list check below proves sorting. Message
        // u10:1 checks that chat u1's prefix match does not take chat u10's message.
        chat("u1:2", false, 7, "{\"text\":\"b\"}", 2, 200L);
        chat("u1:1", false, 7, "{\"text\":\"a\"}", 2, 100L);
        chat("u1:3", true, 7, "{\"text\":\"mine\"}", 1, 150L);
        chat("u10:1", false, 7, "{\"text\":\"other chat\"}", 2, 120L);

        // getUserChat is expected to return the rows in ascending time: 100, 150, 200.
        assertEquals(Arrays.asList(100L, 150L, 200L), Arrays.asList(Crud.getUserChat("u1").get(0).time,
                Crud.getUserChat("u1").get(1).time, Crud.getUserChat("u1").get(2).time));
        // Only the other side's messages with status 2 count as unread. That gives 100 and 200,
        // joined by a comma, but not the user's own message at 150.
        assertEquals("100,200", Crud.getUserUnreadChatTimestamps("u1"));
        assertEquals("a", Crud.getUnreadChatList("u1").get(0).getMessage());

        // updateRead takes the comma-joined string in the same form getUserUnreadChatTimestamps
        // returns it, plus the read time.
        Crud.updateRead("100,200", 999L);

        assertEquals("", Crud.getUserUnreadChatTimestamps("u1"));
        // Marking a message read moves its status from 2 to 3 and stores the read time as text in
        // readTimes.
        assertEquals(3, Crud.getMessageByTime("u1", 100L).getStatus());
        assertEquals("999", Crud.getMessageByTime("u1", 200L).readTimes);
        // Message 120 was not in the list, so it stays unread: only the listed timestamps are
        // changed.
        assertEquals("120", Crud.getUserUnreadChatTimestamps("u10"));
    }

    @Test
    public void chatListPutsTheBotFirstThenTheLatestChat() {
        member("u1", "Ann", "ann", "+1", "");
        member("group9", "Trip", "", "", "u1,u2");
        chat("bot:1", false, 7, "{\"text\":\"hello\"}", 3, 50L);
        chat("u1:1", false, 7, "{\"text\":\"hi\"}", 2, 300L);
        chat("group9:1", false, 7, "{\"text\":\"yo\"}", 2, 400L);
        new ChatMeta("bot", null, 1, 0).save();
        new ChatMeta("u1", null, 1, 0).save();
        new ChatMeta("group9", null, 1, 0).save();

        List<ChatOverview> rows = Crud.getChatOverview("me");

        // The bot chat is expected first even though its message is the oldest (50). The other
        // chats follow by latest message, so group9 (400) comes before u1 (300).
        assertEquals(Arrays.asList("bot", "group9", "u1"),
                Arrays.asList(rows.get(0).getId(), rows.get(1).getId(), rows.get(2).getId()));
        // u1's name comes from its member row, and its single status-2 message counts as one
        // unread.
        assertEquals("Ann", rows.get(2).getName());
        assertEquals(1, rows.get(2).getUnreadCount());
        // group9's member list "u1,u2" lacks "me", and the row is expected to report that the user
        // has left.
        assertTrue(rows.get(1).isHasLeft());
        // A chat with no rows gives null rather than an empty overview.
        assertNull(Crud.getLastChat("nobody", "me"));
    }

    @Test
    public void createdGroupGetsItsRowChatAndFirstMessage() {
        member("u1", "Ann", "ann", "+1", "");
        GroupCreate create = new GroupCreate("Trip", "u1,u2,me", "ann,bob,meme", "", "");
        // u1 creates group5 with members u1, u2 and me, whose usernames are ann, bob and meme.
        Crud.createGroupInDb(new Payload(3, "group5", "u1", "ann", create, 500L));

        assertEquals("u1", Crud.getGroupProfile("group5").admin);
        Chat first = Crud.getUserChat("group5").get(0);
        assertEquals("group5:1", first.senderId);
        // The creator is named by its contact name Ann from the member row, the other member by
        // username bob, and the signed-in user as "You". The creator gets no "was added" line.
        assertEquals("{\"text\":\"Ann created this group\\nbob was added\\nYou were added\"}", first.getData());
    }

    @Test
    public void contactsOnTheAppComeFirstAndExcludeTheUser() {
        User zed = new User();
        zed.phone = "+3";
        zed.name = "zed";
        zed.userId = "u3";
        zed.save();
        User amy = new User();
        amy.phone = "+1";
        amy.name = "Amy";
        // An empty userId makes this a contact that is not on the app.
        amy.userId = "";
        amy.save();
        User me = new User();
        me.phone = "+2";
        me.name = "Me";
        me.userId = "me";
        me.save();
        member("u3", "zed", "zeddy", "+3", "");
        member("me", "Me", "meme", "+2", "");
        member("group1", "G", "", "", "me");

        List<NewUser> all = Crud.getAllUsers();
        // Contacts with a userId come first (Me, then zed), followed by Amy, who has none.
        assertEquals(Arrays.asList("Me", "zed", "Amy"), Arrays.asList(all.get(0).getUser().getName(),
                all.get(1).getUser().getName(), all.get(2).getUser().getName()));
        // This list leaves out the signed-in user and keeps only u3. The username zeddy comes from
        // u3's member row.
        assertEquals("zeddy", Crud.getAllFloUsersFromContacts("me").get(0).getUsername());
        assertEquals(1, Crud.getAllFloUsersFromContacts("me").size());
        assertEquals(1, Crud.getContactsOnFlo("me").size());
        assertEquals(2, Crud.getSharableContactsOnFlo("me").size());
        // The ids are "me,u3,u4". The signed-in user's own username is passed in as "meme", u3's
        // comes from its member row, and u4 has no row so it adds nothing. Every name is followed
        // by a comma.
        assertEquals("meme,zeddy,", Crud.getUsernames("me,u3,u4", "me", "meme"));

        Crud.deleteAllUsers();
        assertEquals(0, Crud.getAllUsers().size());
    }

    @Test
    public void callLogIsInCallOrderWithTheRoomStartTime() {
        member("u1", "", "ann", "", "");
        new CallLog("u1_2000", 37, 3, "u1").save();
        new CallLog("me_1000", 38, 2, "u1").save();

        List<Calls> calls = Crud.getCallLogs();

        // The part of the room id after the underscore is the start time. So me_1000 gives 1000
        // and sorts before u1_2000, and its call type 38 is the second argument.
        assertEquals(1000L, calls.get(0).getTime());
        assertEquals(38, calls.get(0).getCallType());
        // The member row's name is empty, and the row is expected to show the username ann
        // instead.
        assertEquals("ann", calls.get(1).getName());
    }

    @Test
    public void sharedFilesAreTheChatsImages() {
        // Category 19 rows carry a file. Only the jpg one should count. The category 7 text that
        // contains "jpg" must not.
        chat("u1:1", false, 19, "{\"type\":\"jpg\",\"url\":\"x\"}", 2, 100L);
        chat("u1:2", false, 19, "{\"type\":\"pdf\",\"url\":\"y\"}", 2, 200L);
        chat("u1:3", false, 7, "{\"text\":\"jpg\"}", 2, 300L);

        List<String> files = Crud.getSharedFiles("u1");
        assertEquals(1, files.size());
        // The file name is expected to end with "-FLOCHAT-", then the message time 100, then the
        // extension.
        assertTrue(files.get(0).endsWith("-FLOCHAT-100.jpg"));
    }
}
