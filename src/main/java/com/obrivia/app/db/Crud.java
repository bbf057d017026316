/*
 * Static helpers over the Chat, ChatMeta, FloMember, User and CallLog tables, all running on the
 * DBFlow queries in the caller's thread with no cache, so every call reads the current rows. Most
 * reads load whole tables or whole chats and then filter and sort in Java, because the queries
 * carry no ORDER BY. Display names always come from FloMember rows: the contact name first, then
 * the username, then a fallback. The chat list is built by getChatOverview, which takes each
 * ChatMeta row through getLastChat and getUserChat and then orders the rows.
 */
package com.obrivia.app.db;

import com.obrivia.app.models.Calls;
import com.obrivia.app.models.contact.NewUser;
import com.obrivia.app.models.mqtt.ChatOverview;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's database reads and writes that more than one screen or service needs.
 * <p>
 * A chat's messages are the Chat rows whose senderId is "&lt;chat id&gt;:&lt;n&gt;"; an incoming
 * message is unread until its status is 3. Phone contacts are User rows; a contact uses the app
 * when its userId is not empty. People and groups the app knows are FloMember rows (group ids
 * start with "group"). Lists of ids, times and usernames are comma-joined strings.
 */
public class Crud {

    /**
     * A status below this counts as not read; updateRead raises the status only up to this value
     * and never lowers it.
     */
    private static final int STATUS_READ = 3;

    /**
     * Stores a group just created (category 3, data GroupCreate): the group's row, its chat and a
     * first message telling who created the group and who was added. payload.memberId is the
     * creator. Nothing is written when no user is logged in.
     */
    public static void createGroupInDb(Payload payload) {
        // The cast assumes the payload is a group creation; any other data type throws
        // ClassCastException.
        GroupCreate groupCreate = (GroupCreate) payload.data;

        FloMember group = new FloMember();
        group.name = groupCreate.getGroupName();
        // An empty phone keeps the group out of getContactsOnFlo, and the "group" id prefix also
        // keeps it out of isPerson.
        group.username = "";
        group.phone = "";
        group.id = payload.senderId;
        group.pictureUrl = groupCreate.getPictureUrl();
        group.thumb = groupCreate.getThumb();
        group.members = groupCreate.getMembers();
        group.membersUsernames = groupCreate.getMembersUsernames();
        group.admin = payload.memberId;
        group.adminUsername = payload.name;
        group.placeholder = 0;
        // This row is saved before the user check below, so it is stored even when no user id is
        // set; only the chat and its first message depend on that check.
        group.save();

        String currentUserId = PreferenceUtils.getCurrentUserId("");
        if (currentUserId.equals("")) {
            return;
        }
        // Ids and usernames are parallel lists; the loop stops at the shorter one, so a length
        // mismatch drops trailing members instead of throwing.
        String[] membersId = groupCreate.getMembers().split(",");
        String[] membersUsername = groupCreate.getMembersUsernames().split(",");
        String creator = "";
        String added = "";
        String youWereAdded = "";
        // Example: members "u1,u2,u3", usernames "ann,bob,cat", current user u2, creator u1. This
        // gives "<u1's name> created this group\n" + "<u3's name> was added\n" + "You were added",
        // where an unknown u3 shows as "cat".
        for (int i = 0; i < membersUsername.length && i < membersId.length; i++) {
            if (currentUserId.equals(membersId[i])) {
                if (currentUserId.equals(payload.memberId)) {
                    creator = "You created this group\n";
                } else {
                    youWereAdded = "You were added";
                }
            } else {
                // A stored contact name wins over the username carried in the payload.
                String name = getDisplayName(membersId[i], membersUsername[i]);
                if (membersId[i].equals(payload.memberId)) {
                    creator = name + " created this group\n";
                } else {
                    added += name + " was added\n";
                }
            }
        }
        String message = creator + added + youWereAdded;
        // When the current user is the creator, youWereAdded stays empty and the text ends with
        // "\n"; exactly one trailing newline is removed here.
        if (message.endsWith("\n")) {
            message = message.substring(0, message.lastIndexOf("\n"));
        }

        ChatMeta chatMeta = new ChatMeta();
        chatMeta.senderId = payload.senderId;
        chatMeta.memberId = payload.memberId;
        // The incremented count becomes the n of the first message's key "<group id>:n".
        chatMeta.messageCount++;
        chatMeta.updateTime = System.currentTimeMillis();
        chatMeta.save();

        Chat chat = new Chat();
        // This key format is what getUserChat's LIKE "<id>:%" finds.
        chat.senderId = payload.senderId + ":" + chatMeta.messageCount;
        chat.memberId = payload.memberId;
        // Not mine, with status 0, so isUnread counts this message even for the creator.
        chat.isMine = false;
        chat.category = payload.getCategory();
        chat.data = Payload.dataToString(new Text(message));
        chat.status = 0;
        // The message takes the payload's time, while the meta's updateTime is the local clock.
        chat.time = payload.getTime();
        chat.save();
    }

    /**
     * Empties the contact table (before a fresh contact sync writes it again).
     */
    public static void deleteAllUsers() {
        // A delete with a null where clause removes every row of the table.
        FlowManager.getWritableDatabaseForTable(User.class).delete(FlowManager.getTableName(User.class), null, null);
    }

    /**
     * Marks the messages sent at the given times (comma-joined) as read at readTime: status 3 and
     * the read time. Used both for the user's own reading and for read receipts of sent messages.
     */
    public static void updateRead(String times, long readTime) {
        if (times == null || times.equals("")) {
            return;
        }
        // Example: "100, x,200" marks the messages at 100 and 200; the piece "x" fails to parse
        // and is skipped.
        for (String time : times.split(",")) {
            long messageTime;
            try {
                messageTime = Long.parseLong(time.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // Matches on time alone across all chats, so messages in different chats with the same
            // time are all marked.
            List<Chat> chats = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(messageTime)).queryList();
            for (Chat chat : chats) {
                // Rows already read keep their first read time, so a repeated receipt changes
                // nothing.
                if (chat.status < STATUS_READ) {
                    chat.status = STATUS_READ;
                    chat.readTimes = String.valueOf(readTime);
                    chat.update();
                }
            }
        }
    }

    /**
     * The times of the chat's unread incoming messages, oldest first, comma-joined; "" when there
     * are none.
     */
    public static String getUserUnreadChatTimestamps(String senderId) {
        // Example: unread messages at 100 and 250 give "100,250".
        StringBuilder times = new StringBuilder();
        for (Chat chat : getUnreadChats(senderId)) {
            if (times.length() > 0) {
                times.append(",");
            }
            times.append(chat.time);
        }
        return times.toString();
    }

    /**
     * All messages of a chat, oldest first.
     */
    public static ArrayList<Chat> getUserChat(String senderId) {
        // The ":" in the pattern keeps chat "ab" from matching rows of chat "abc"; the rows are
        // sorted here because the query has no order.
        ArrayList<Chat> chats = new ArrayList<>(SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(senderId + ":%")).queryList());
        Collections.sort(chats, BY_TIME);
        return chats;
    }

    /**
     * The chat's message sent at this time, or null.
     */
    public static Chat getMessageByTime(String senderId, long time) {
        return SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(senderId + ":%")).and(Chat_Table.time.eq(time)).querySingle();
    }

    /**
     * The chat-list row of one chat, with its latest message (raw data) and unread count; null
     * when the chat has no message yet. hasLeft is set for a group that no longer lists myId.
     */
    public static ChatOverview getLastChat(String senderId, String myId) {
        // Loads the whole chat to get its latest message and its unread count in one pass.
        List<Chat> chats = getUserChat(senderId);
        if (chats.isEmpty()) {
            return null;
        }
        // After the time sort this is the latest message; Collections.sort is stable, so equal
        // times keep the query order.
        Chat last = chats.get(chats.size() - 1);
        int unreadCount = 0;
        for (Chat chat : chats) {
            if (isUnread(chat)) {
                unreadCount++;
            }
        }
        FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
        String name = "";
        String thumb = "";
        boolean isMuted = false;
        boolean isBlocked = false;
        boolean hasLeft = false;
        int placeholder = 0;
        if (member != null) {
            name = member.name != null && !member.name.equals("") ? member.name : member.username;
            thumb = member.thumb != null ? member.thumb : "";
            isMuted = member.isMuted;
            isBlocked = member.isBlocked;
            placeholder = member.placeholder;
            // Only ids starting with "group" can be marked as left; a person's chat never is.
            hasLeft = senderId.startsWith("group") && (member.members == null || myId == null || !member.members.contains(myId));
        }
        // A null time becomes 0 and a null isMine becomes false.
        return new ChatOverview(last.category, senderId, name, unreadCount, last.time != null ? last.time : 0,
                last.status, last.data, last.isMine != null && last.isMine, thumb, isMuted, hasLeft, isBlocked, placeholder);
    }

    /**
     * One row per chat that has messages: the bot first, then the others, latest message first.
     */
    public static List<ChatOverview> getChatOverview(String myId) {
        List<ChatOverview> overviews = new ArrayList<>();
        // One candidate per ChatMeta row; getLastChat returns null for chats with no messages, and
        // those are dropped.
        for (ChatMeta meta : SQLite.select().from(ChatMeta.class).queryList()) {
            ChatOverview overview = getLastChat(meta.senderId, myId);
            if (overview != null) {
                overviews.add(overview);
            }
        }
        Collections.sort(overviews, new Comparator<ChatOverview>() {
            @Override
            public int compare(ChatOverview a, ChatOverview b) {
                // Example: rows "bot" at 10, "a" at 50 and "b" at 90 come out as bot, b, a.
                boolean aBot = a.getId().equals("bot");
                boolean bBot = b.getId().equals("bot");
                if (aBot != bBot) {
                    return aBot ? -1 : 1;
                }
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return overviews;
    }

    /**
     * "You" for myId, else the member's contact name or username; "" when unknown.
     */
    public static String getFloMemberName(String myId, String memberId) {
        if (memberId == null) {
            return "";
        }
        // Checked before the lookup, so the user appears as "You" even without a FloMember row.
        if (memberId.equals(myId)) {
            return "You";
        }
        return getDisplayName(memberId, "");
    }

    /**
     * All phone contacts: those using the app first, then the others, each by name.
     */
    public static List<NewUser> getAllUsers() {
        // getAllFloUsers returns a new list, so appending to it leaves no shared list changed.
        List<NewUser> users = getAllFloUsers();
        users.addAll(getAllNonFloUsersFromContacts());
        return users;
    }

    /**
     * The phone contacts who use the app, by name.
     */
    public static List<NewUser> getAllFloUsers() {
        // With null, userId.equals(null) is always false, so nobody is excluded.
        return getFloUsers(null);
    }

    /**
     * The phone contacts who use the app, except the user, by name.
     */
    public static List<NewUser> getAllFloUsersFromContacts(String myId) {
        return getFloUsers(myId);
    }

    /**
     * The phone contacts who do not use the app, by name.
     */
    public static List<NewUser> getAllNonFloUsersFromContacts() {
        List<User> users = new ArrayList<>();
        for (User user : SQLite.select().from(User.class).queryList()) {
            if (!isFloUser(user)) {
                // A contact whose userId is null gets "" before it is wrapped, so NewUser never
                // sees a null id.
                if (user.userId == null) {
                    user.userId = "";
                }
                users.add(user);
            }
        }
        Collections.sort(users, BY_NAME);
        List<NewUser> newUsers = new ArrayList<>();
        for (User user : users) {
            // Contacts who are not on the app have no username or presence.
            newUsers.add(new NewUser(user, "", ""));
        }
        return newUsers;
    }

    /**
     * The known people who are in the phone contacts (not groups), except the user, by name.
     */
    public static List<FloMember> getContactsOnFlo(String myId) {
        List<FloMember> members = new ArrayList<>();
        for (FloMember member : SQLite.select().from(FloMember.class).queryList()) {
            // A non-empty phone marks a member known from the phone contacts; with a null myId, no
            // one is excluded.
            if (isPerson(member) && member.phone != null && !member.phone.equals("") && !member.id.equals(myId)) {
                members.add(member);
            }
        }
        Collections.sort(members, MEMBER_BY_NAME);
        return members;
    }

    /**
     * Everyone something can be shared with: the known people and the groups, except the user;
     * callers drop blocked people and groups the user has left.
     */
    public static ArrayList<FloMember> getSharableContactsOnFlo(String myId) {
        ArrayList<FloMember> members = new ArrayList<>();
        for (FloMember member : SQLite.select().from(FloMember.class).queryList()) {
            // Unlike getContactsOnFlo, this keeps groups and members without a phone, and drops
            // only bot and secret ids.
            if (member.id != null && !member.id.equals(myId) && !member.id.startsWith("bot") && !member.id.startsWith("secret")) {
                members.add(member);
            }
        }
        Collections.sort(members, MEMBER_BY_NAME);
        return members;
    }

    /**
     * The contacts on the app whose app version is known (presence "osType:buildVersion"), which
     * callers check for teleport support.
     */
    public static List<FloMember> getContactsWithTeleport() {
        List<FloMember> members = new ArrayList<>();
        // Passes null, so the user's own row is not excluded here.
        for (FloMember member : getContactsOnFlo(null)) {
            if (member.presence != null && !member.presence.equals("")) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * A group's row (members, admin, name), or null.
     */
    public static FloMember getGroupProfile(String groupId) {
        return SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(groupId)).querySingle();
    }

    /**
     * The usernames of the comma-joined member ids, in the same order: the user's own username for
     * myId, the stored username for the others ("" when unknown).
     */
    public static String getUsernames(String memberIds, String myId, String myUsername) {
        StringBuilder usernames = new StringBuilder();
        // The output keeps the positions of the input. Example: "u1,me,u9" with u9 unknown gives
        // "<u1's username>,<myUsername>,".
        String[] ids = memberIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                usernames.append(",");
            }
            if (ids[i].equals(myId)) {
                usernames.append(myUsername);
            } else {
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(ids[i])).querySingle();
                usernames.append(member != null && member.username != null ? member.username : "");
            }
        }
        return usernames.toString();
    }

    /**
     * The call log, earliest call first (the call-log screens reverse it to show the latest on
     * top). A call's time is the start time its room id ends with.
     */
    public static List<Calls> getCallLogs() {
        List<Calls> calls = new ArrayList<>();
        for (CallLog callLog : SQLite.select().from(CallLog.class).queryList()) {
            // a conference keeps its callees as "a,b,c": the row is its first callee's
            String callee = callLog.callee == null ? null : callLog.callee.split(",")[0];
            // A row with a null callee gets no lookup, so its name and thumb stay null.
            FloMember member = callee == null ? null
                    : SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(callee)).querySingle();
            String name = null;
            String thumb = null;
            if (member != null) {
                name = member.name != null && !member.name.equals("") ? member.name : member.username;
                thumb = member.thumb;
            }
            // The time is parsed from the room id's suffix by getRoomTime, so a malformed id sorts
            // as 0.
            calls.add(new Calls(callee, name, thumb, getRoomTime(callLog.roomId), callLog.category, callLog.state));
        }
        Collections.sort(calls, new Comparator<Calls>() {
            @Override
            public int compare(Calls a, Calls b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return calls;
    }

    /**
     * The image files shared in a chat, oldest first, by the names Utility.getFileName gives their
     * local copies.
     */
    public static List<String> getSharedFiles(String senderId) {
        ArrayList<String> files = new ArrayList<>();
        // The message type is lowercased before the lookup, so the extensions in this list must be
        // lowercase to match.
        List<String> imageTypes = Arrays.asList(Constants.IMAGES_EXTENSIONS);
        for (Chat chat : getUserChat(senderId)) {
            // Only rows of this category that have data are considered; all others are skipped.
            if (chat.category != 19 || chat.data == null) {
                continue;
            }
            try {
                String type = new JSONObject(chat.data).optString("type");
                if (imageTypes.contains(type.toLowerCase())) {
                    // The name comes from the type and the message time, so a given message always
                    // maps to the same file name.
                    files.add(Utility.getFileName(type, chat.time).getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * The unread messages of a one-to-one chat, oldest first, without names.
     */
    public static List<MemberNameMessage> getUnreadChatList(String senderId) {
        List<MemberNameMessage> messages = new ArrayList<>();
        for (Chat chat : getUnreadChats(senderId)) {
            messages.add(new MemberNameMessage("", Utility.parseStringMessage(chat.category, chat.data)));
        }
        return messages;
    }

    /**
     * The unread messages of a group chat, oldest first, each with its sender's name.
     */
    public static List<MemberNameMessage> getUnreadGroupChatList(String groupId) {
        List<MemberNameMessage> messages = new ArrayList<>();
        // Caches names for this call, so each sender is looked up once however many messages it
        // sent.
        Map<String, String> names = new HashMap<>();
        for (Chat chat : getUnreadChats(groupId)) {
            String name = "";
            if (chat.memberId != null) {
                name = names.get(chat.memberId);
                if (name == null) {
                    name = getDisplayName(chat.memberId, "");
                    names.put(chat.memberId, name);
                }
            }
            messages.add(new MemberNameMessage(name, Utility.parseStringMessage(chat.category, chat.data)));
        }
        return messages;
    }

    /**
     * One line of a message notification: who sent it (may be "") and the message text.
     */
    public static class MemberNameMessage {
        private final String name;
        private final String message;

        public MemberNameMessage(String name, String message) {
            this.name = name;
            this.message = message;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }
    }

    private static final Comparator<Chat> BY_TIME = new Comparator<Chat>() {
        @Override
        public int compare(Chat a, Chat b) {
            // A null time sorts as 0, before any message with a real time.
            return Long.compare(a.time != null ? a.time : 0, b.time != null ? b.time : 0);
        }
    };

    private static final Comparator<User> BY_NAME = new Comparator<User>() {
        @Override
        public int compare(User a, User b) {
            return compareNames(a.name, b.name);
        }
    };

    private static final Comparator<FloMember> MEMBER_BY_NAME = new Comparator<FloMember>() {
        @Override
        public int compare(FloMember a, FloMember b) {
            // Members are ordered by contact name, or by username when the name is empty, matching
            // what the screens display.
            return compareNames(a.name != null && !a.name.equals("") ? a.name : a.username,
                    b.name != null && !b.name.equals("") ? b.name : b.username);
        }
    };

    private static int compareNames(String a, String b) {
        // The comparison ignores case, and a null name sorts as "", ahead of every other name.
        return String.CASE_INSENSITIVE_ORDER.compare(a != null ? a : "", b != null ? b : "");
    }

    private static boolean isUnread(Chat chat) {
        // A null isMine counts as not mine; unlike updateRead's check, this treats any status
        // other than 3 as unread.
        return (chat.isMine == null || !chat.isMine) && chat.status != STATUS_READ;
    }

    private static List<Chat> getUnreadChats(String senderId) {
        List<Chat> unread = new ArrayList<>();
        for (Chat chat : getUserChat(senderId)) {
            if (isUnread(chat)) {
                unread.add(chat);
            }
        }
        return unread;
    }

    private static boolean isFloUser(User user) {
        return user.userId != null && !user.userId.equals("");
    }

    private static boolean isPerson(FloMember member) {
        return member.id != null && !member.id.startsWith("group") && !member.id.startsWith("bot")
                && !member.id.startsWith("secret");
    }

    private static List<NewUser> getFloUsers(String exceptId) {
        List<User> users = new ArrayList<>();
        for (User user : SQLite.select().from(User.class).queryList()) {
            // isFloUser has already ruled out a null userId, so equals cannot throw here.
            if (isFloUser(user) && !user.userId.equals(exceptId)) {
                users.add(user);
            }
        }
        Collections.sort(users, BY_NAME);
        List<NewUser> newUsers = new ArrayList<>();
        for (User user : users) {
            // One lookup per contact supplies the username and presence, which the User row does
            // not hold.
            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(user.userId)).querySingle();
            // A contact with no member row gets username "" and presence null.
            newUsers.add(new NewUser(user, member != null ? member.username : "", member != null ? member.presence : null));
        }
        return newUsers;
    }

    /**
     * The stored contact name of an id, else its username, else the fallback.
     */
    private static String getDisplayName(String id, String fallback) {
        FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
        if (member == null) {
            return fallback;
        }
        if (member.name != null && !member.name.equals("")) {
            return member.name;
        }
        // The fallback is used when the member has neither a name nor a username.
        return member.username != null ? member.username : fallback;
    }

    private static long getRoomTime(String roomId) {
        if (roomId == null) {
            return 0;
        }
        try {
            // Parses what follows the last "_": "u7_123456" gives 123456. With no "_", lastIndexOf
            // returns -1 and the whole id is parsed; any text that is not a number gives 0.
            return Long.parseLong(roomId.substring(roomId.lastIndexOf("_") + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
