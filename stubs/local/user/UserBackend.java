// Stand-in for the app's own REST backend (Constants.UserUrl): accounts, profiles, contacts, groups, calls, app update.
package local.user;

import com.google.gson.JsonObject;

import local.Json;
import local.Service;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Accounts are made by phone and one-time code: the code "sent" is kept here and readable by tests
 * through {@link #sentCode(String)}, never returned to the app. Verifying it gives the account a
 * token; sign-up with that token sets name and a unique username. Profiles, contacts sync, blocks,
 * groups, MQTT client ids, one-to-one and conference calls and the app-update check work on that
 * state. Other parts of the backend (cabs, teleport, stickers...) are served on the same prefix by
 * the services that {@link local.LocalServers} includes here.
 */
public class UserBackend extends Service {

    /** A small square picture of the placeholder's colour, PNG in Base64. */
    static String placeholderPicture(int id) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(id / 6f, 0.5f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The newest app build; builds below MIN_SUPPORTED must update. */
    public static final int LATEST_VERSION_CODE = 193;
    public static final int MIN_SUPPORTED_VERSION_CODE = 150;
    static final int PLACEHOLDER_VERSION = 2;
    static final int VERTICALS_VERSION = 3;

    /** One account. */
    public static final class User {
        public final String id;
        public final String phone;
        public String token;
        public String name = "";
        public String username;
        public String gender;
        public int age;
        public String countryCode = "IN";
        public String countryName = "India";
        public String status = "Hey there! I am on the app.";
        public String thumb = "";
        public String profilePic = "";
        public int placeHolderId;
        public int osType = 1;
        public int buildVersion = LATEST_VERSION_CODE;
        public String clientId = "";
        public final Set<String> blocked = new LinkedHashSet<>();
        public final String inviteCode;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
            this.inviteCode = "INV" + id.substring(id.length() - 4).toUpperCase(Locale.ROOT);
        }
    }

    static final class Group {
        String id;
        String name;
        String picture;
        String thumb;
        String admin;
        final List<String> members = new ArrayList<>();
        final List<String> usernames = new ArrayList<>();
    }

    static final class Call {
        final String roomId;
        final String caller;
        final int category;
        final long started = System.currentTimeMillis();
        /** user id -> agora id, in joining order. */
        final Map<String, Integer> agora = new LinkedHashMap<>();
        final Set<String> left = new LinkedHashSet<>();
        long duration;

        Call(String roomId, String caller, int category) {
            this.roomId = roomId;
            this.caller = caller;
            this.category = category;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, String> guestClientIds = new LinkedHashMap<>();
    // numbered on from the server's start time: servers of other runs share the one broker, so ids must not repeat
    // (to the 10 ms: test JVMs of runs side by side start within the same second)
    private int nextUser = (int) (System.currentTimeMillis() / 10 % 100000) * 100 + 1;
    private int nextAgora = 1000;

    public UserBackend() {
        // a few people already on the app, so contacts sync and username search find someone
        addUser("+919800000001", "Asha Rao", "asha");
        addUser("+919800000002", "Vikram Shah", "vikram");
        addUser("+971500000003", "Omar Haddad", "omar").countryCode = "AE";

        on("UserRequests.SendNumberForOTPRequest#sendNumber", "POST otp/send B", this::sendCode);
        on("UserRequests.ResendOTPRequest#resendOtp", "POST otp/resend B", this::resendCode);
        on("UserRequests.VerifyOTPRequest#verify", "POST otp/verify B", this::verify);
        on("UserRequests.SignUpRequest#singupUser", "POST signup H:Authorization B", this::signUp);
        on("UserRequests.GetUserProfile#getUserProfile", "GET user/profile H:Authorization Q:userId",
                r -> list(profile(userById(r.arg(1), me(r)))));
        on("UserRequests.GetUserByUsername#getUserByUsername", "GET user/username H:Authorization Q:username",
                this::byUsername);
        on("UserRequests.UpdateUserProfile#putUserProfile", "PUT user/profile H:Authorization B", this::putProfile);
        on("UserRequests.GetMultipleUsers#getMultipleUsers", "POST users H:Authorization B", this::multipleUsers);
        on("UserRequests.BlockUser#blockUser", "POST user/block H:Authorization B", this::block);
        on("UserRequests.SendUserFeedback#sendFeedback", "POST feedback H:Authorization B", this::feedback);
        on("UserRequests.GetAllDefaultImageName#getAllDefaultImage", "GET defaultImages H:Authorization",
                r -> map("defaulUserImages", defaultImages()));

        on("ContactRequests.SendContactsRequest#sendContacts", "POST contacts/store H:Authorization B",
                r -> contacts(r, me(r)));
        on("ContactRequests.SendContactsRequest#searchContacts", "POST contacts/search B", r -> contacts(r, null));

        on("GroupRequests.CreateGroupService#create", "POST create/group H:Authorization B", this::createGroup);
        on("GroupRequests.UpdateGroupInfoService#update", "PUT update/groupInfo H:Authorization B", this::updateGroup);
        on("GroupRequests.GetGroupDataService#update", "GET get/groupmembers H:Authorization Q:group_id",
                this::groupMembers);
        on("GroupRequests.DeleteUserFromGroupService#update", "PUT remove/fromgroup H:Authorization B",
                this::removeFromGroup);
        on("GroupRequests.GetUserGroupsService#update", "GET get/member/group H:Authorization", this::myGroups);

        on("ClientIdRequest.UpdateClientId#getResult", "GET removeMqttOldConnection H:Authorization Q:clientId",
                this::clientId);

        on("CallRequests.ConnectCallService#connect", "POST call/connect H:Authorization B", this::connect);
        on("CallRequests.CheckCallService#checkCall", "GET call/checkCallStatus H:Authorization Q:roomId",
                this::callStatus);
        on("CallRequests.CallDisconnectService#disconnect", "POST call/disconnect H:Authorization B",
                this::disconnect);
        on("ConferenceCallRequests.ConnectCallService#connect", "POST call/conferenceConnect H:Authorization B",
                this::conferenceConnect);
        on("ConferenceCallRequests.CheckCallService#checkCall",
                "GET call/checkConferenceCallStatus H:Authorization Q:roomId", this::conferenceStatus);
        on("ConferenceCallRequests.GetUserDetailService#getUserDetail", "POST call/getUserDetail H:Authorization B",
                this::callUser);
        on("ConferenceCallRequests.CallDisconnectService#disconnect",
                "POST call/conferenceDisconnect H:Authorization B", this::conferenceDisconnect);

        on("UpdateAppRequest.Update#getUpdate",
                "GET app/update H:Authorization Q:androidVersion Q:androidVersionCode Q:versionCode Q:dataVersion",
                r -> update(r, null));
        on("UpdateAppRequest.UpdateWithCountry#getUpdate",
                "GET app/updateWithCountry H:Authorization Q:androidVersion Q:androidVersionCode Q:versionCode"
                        + " Q:dataVersion Q:countryCode", r -> update(r, r.arg(5)));
    }

    /** Serves other parts of the backend (cabs, content...) under this prefix too. */
    public void includeAll(Service... parts) {
        for (Service s : parts) {
            include(s);
        }
    }

    // ---- for tests (Java only, never sent to the app) ----

    /** The one-time code last "sent" to phone by SMS, or null. */
    public String sentCode(String phone) {
        synchronized (Service.class) {
            return pendingCodes.get(digits(phone));
        }
    }

    /** Adds a signed-up account and returns it (its token authorises the app's calls). */
    public User addUser(String phone, String name, String username) {
        synchronized (Service.class) {
            User u = new User("u" + (100000 + nextUser++), phone);
            u.token = newToken();
            u.name = name;
            u.username = username;
            u.placeHolderId = 1 + users.size() % 6;
            users.put(u.id, u);
            return u;
        }
    }

    /** The call ratings received so far, oldest first. */
    public List<Map<String, Object>> feedbackReceived() {
        synchronized (Service.class) {
            return new ArrayList<>(feedback);
        }
    }

    /** A group's name and member ids ("name", then ids), or null when there is no such group. */
    public List<String> groupOf(String groupId) {
        synchronized (Service.class) {
            Group g = groups.get(groupId);
            if (g == null) {
                return null;
            }
            List<String> out = new ArrayList<>();
            out.add(g.name);
            out.addAll(g.members);
            return out;
        }
    }

    public User userByToken(String token) {
        synchronized (Service.class) {
            for (User u : users.values()) {
                if (u.token != null && u.token.equals(token)) {
                    return u;
                }
            }
            return null;
        }
    }

    // ---- accounts ----

    private Object sendCode(Req r) {
        String phone = phoneOf(r.body());
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        // Unlike the real backend, no SMS goes out here, although the reply says the code was
        // sent; the code is only stored for verify and sentCode.
        pendingCodes.put(phone, code);
        return map("message", "OTP sent to " + phone);
    }

    private Object resendCode(Req r) {
        String phone = phoneOf(r.body());
        if (!pendingCodes.containsKey(phone)) {
            throw fail(400, "No OTP was requested for " + phone);
        }
        pendingCodes.put(phone, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
        return map("message", "OTP re-sent to " + phone);
    }

    private Object verify(Req r) {
        JsonObject b = r.body();
        String phone = phoneOf(b);
        String code = Json.str(b, "otp", "code");
        String sent = pendingCodes.get(phone);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            throw fail(401, "Invalid OTP");
        }
        pendingCodes.remove(phone);
        User u = userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = new User("u" + (100000 + nextUser++), phone);
            u.placeHolderId = 1 + users.size() % 6;
            users.put(u.id, u);
        }
        String name = Json.str(b, "name");
        if (name != null && !name.isEmpty() && u.name.isEmpty()) {
            u.name = name;
        }
        u.token = newToken();
        Map<String, Object> data = map("token", u.token, "userId", u.id, "id", u.id, "username", u.username,
                "isNewUser", u.username == null, "message", "OTP verified");
        if (u.username != null) {
            data.put("user", account(u));
        }
        return data;
    }

    private Object signUp(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        String username = Json.str(b, "username");
        if (username == null || !username.matches("[A-Za-z0-9_.]{3,30}")) {
            throw fail(400, "Invalid username");
        }
        User other = userByUsername(username);
        if (other != null && other != u) {
            throw fail(409, "Username exists");
        }
        u.username = username;
        String name = Json.str(b, "name");
        if (name != null) {
            u.name = name;
        }
        u.gender = Json.str(b, "gender");
        u.age = (int) Json.num(b, 0, "age");
        String code = Json.str(b, "code", "countryCode");
        if (code != null && !code.isEmpty()) {
            u.countryCode = code.toUpperCase(Locale.ROOT);
        }
        String country = Json.str(b, "countryName");
        if (country != null) {
            u.countryName = country;
        }
        u.osType = (int) Json.num(b, u.osType, "osType");
        u.buildVersion = (int) Json.num(b, u.buildVersion, "buildVersion");
        Map<String, Object> data = account(u);
        data.put("user", account(u));
        return data;
    }

    private Map<String, Object> account(User u) {
        return map("id", u.id, "username", u.username, "name", u.name, "phone", u.phone, "mobile", u.phone,
                "token", u.token, "thumb", u.thumb, "defaultImage", defaultImages().get(u.placeHolderId % 6),
                "status", u.status, "placeHolderId", u.placeHolderId, "inviteCode", u.inviteCode,
                "blockList", String.join(",", u.blocked), "groupData", groupsOf(u.id), "gender", u.gender,
                "age", u.age, "countryCode", u.countryCode, "countryName", u.countryName);
    }

    Map<String, Object> profile(User u) {
        return map("id", u.id, "name", u.name, "username", u.username, "status", u.status, "thumb", u.thumb,
                "profilePic", u.profilePic, "placeHolderId", u.placeHolderId, "osType", u.osType,
                "buildVersion", u.buildVersion, "phone", u.phone);
    }

    private Object byUsername(Req r) {
        me(r);
        User u = userByUsername(r.arg(1));
        if (u == null) {
            throw fail(404, "Sorry!! Username does not Exist.");
        }
        return list(profile(u));
    }

    private Object putProfile(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        String name = Json.str(b, "name");
        if (name != null) {
            u.name = name;
        }
        String status = Json.str(b, "status");
        if (status != null) {
            u.status = status;
        }
        String thumb = Json.str(b, "thumb");
        if (thumb != null) {
            u.thumb = thumb;
        }
        String pic = Json.str(b, "profilePic");
        if (pic != null) {
            u.profilePic = pic;
        }
        u.osType = (int) Json.num(b, u.osType, "osType");
        u.buildVersion = (int) Json.num(b, u.buildVersion, "buildVersion");
        return map("message", "Profile updated", "profile", profile(u));
    }

    private Object multipleUsers(Req r) {
        me(r);
        List<Object> out = new ArrayList<>();
        for (String id : Json.strings(r.body(), "userids", "contacts", "ids")) {
            User u = users.get(id);
            if (u != null) {
                out.add(profile(u));
            }
        }
        return out;
    }

    private Object block(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        // The profile screens send the user's whole new block list (comma-separated ids) in
        // "blockList" and the id of the one blocked or unblocked in "blockedId".
        String id = Json.at(b, "s", 1, "blockedId");
        if (id == null || !users.containsKey(id)) {
            id = Json.at(b, "s", 0, "blockList");
        }
        if (id == null || !users.containsKey(id)) {
            throw fail(404, "No such user");
        }
        boolean blocking = Json.bool(b, "isBlocked", "blocked");
        if (blocking) {
            u.blocked.add(id);
        } else {
            u.blocked.remove(id);
        }
        return map("message", blocking ? "Blocked" : "Unblocked", "blockList", String.join(",", u.blocked));
    }

    private Object feedback(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        double rating = Json.num(b, -1, "rating");
        if (rating < 1 || rating > 5) {
            throw fail(400, "Rating must be 1 to 5");
        }
        Map<String, Object> f = map("userId", u.id, "rating", rating, "roomId", Json.str(b, "roomId"),
                "text", Json.str(b, "userFeedbackText"), "reviewId", Json.num(b, 0, "reviewId"));
        feedback.add(f);
        return map("message", "Thanks for the feedback", "count", feedback.size());
    }

    static List<String> defaultImages() {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            out.add("default_user_" + i + ".png");
        }
        return out;
    }

    // ---- contacts ----

    /** One entry per number sent, in the same order: the user with that number, or null. */
    private Object contacts(Req r, User caller) {
        List<Object> out = new ArrayList<>();
        for (String number : Json.strings(r.body(), "contacts")) {
            User u = userByPhone(digits(number));
            if (u == null || u == caller || u.username == null) {
                out.add(null);
            } else {
                out.add(map("id", u.id, "username", u.username, "image", u.profilePic, "thumb", u.thumb,
                        "placeholder", u.placeHolderId, "status", u.status, "osType", u.osType,
                        "buildVersion", u.buildVersion));
            }
        }
        return map("contacts", out);
    }

    // ---- groups ----

    private Object createGroup(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        // (group id, name, member ids, member usernames, picture, thumb, admin id, admin username),
        // read by position: the body's field names need not say what they hold
        String id = Json.at(b, "s", 0);
        if (id == null || id.isEmpty()) {
            throw fail(400, "Group id missing");
        }
        Group g = groups.get(id);
        boolean created = g == null;
        if (created) {
            g = new Group();
            g.id = id;
            g.admin = u.id;
            groups.put(id, g);
        } else if (!g.members.contains(u.id) && !g.admin.equals(u.id)) {
            throw fail(403, "Not a member of this group");
        }
        g.name = Json.at(b, "s", 1);
        g.members.clear();
        g.usernames.clear();
        g.members.addAll(split(Json.at(b, "s", 2)));
        // the creator is a member; a member's later update (leaving the group) sends the list
        // without them
        if (created && !g.members.contains(u.id)) {
            g.members.add(0, u.id);
        }
        String admin = Json.at(b, "s", 6);
        if (!created && admin != null) {
            // a leaving admin hands the role on (or leaves it empty)
            g.admin = admin;
        }
        g.usernames.addAll(split(Json.at(b, "s", 3)));
        g.picture = Json.at(b, "s", 4);
        g.thumb = Json.at(b, "s", 5);
        return group(g);
    }

    private Object updateGroup(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        Group g = groups.get(Json.at(b, "s", 0, "groupId", "group_id", "id"));
        if (g == null) {
            throw fail(404, "No such group");
        }
        if (!g.members.contains(u.id)) {
            throw fail(403, "Not a member of this group");
        }
        String name = Json.str(b, "groupName", "name");
        if (name != null) {
            g.name = name;
        }
        String pic = Json.str(b, "picture", "pictureUrl", "groupImg");
        if (pic != null) {
            g.picture = pic;
        }
        return group(g);
    }

    private Object groupMembers(Req r) {
        me(r);
        Group g = groups.get(r.arg(1));
        if (g == null) {
            throw fail(404, "No such group");
        }
        List<Object> out = new ArrayList<>();
        for (String id : g.members) {
            User m = users.get(id);
            out.add(map("id", id, "username", m == null ? null : m.username, "thumb", m == null ? "" : m.thumb,
                    "isAdmin", id.equals(g.admin)));
        }
        return out;
    }

    private Object removeFromGroup(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        Group g = groups.get(Json.at(b, "s", 0, "groupId", "group_id"));
        if (g == null) {
            throw fail(404, "No such group");
        }
        String member = Json.at(b, "s", 1, "memberId", "userId", "member");
        if (member == null) {
            member = u.id;
        }
        // members may leave; only the admin removes others
        if (!member.equals(u.id) && !g.admin.equals(u.id)) {
            throw fail(403, "Only the admin can remove members");
        }
        if (!g.members.remove(member)) {
            throw fail(404, "Not a member");
        }
        if (g.admin.equals(member) && !g.members.isEmpty()) {
            g.admin = g.members.get(0);
        }
        return group(g);
    }

    private Object myGroups(Req r) {
        return groupsOf(me(r).id);
    }

    private List<Object> groupsOf(String userId) {
        List<Object> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                out.add(group(g));
            }
        }
        return out;
    }

    private Map<String, Object> group(Group g) {
        return map("groupId", g.id, "name", g.name, "picture", g.picture, "thumb", g.thumb, "admin", g.admin,
                "members", new ArrayList<>(g.members), "usernames", new ArrayList<>(g.usernames));
    }

    // ---- MQTT client ids ----

    /** Records the client id the app now uses; the old connection of the same account is dropped. */
    private Object clientId(Req r) {
        String id = r.arg(1);
        if (id == null || id.isEmpty()) {
            throw fail(400, "clientId missing");
        }
        User u = userByToken(r.token());
        String old;
        if (u != null) {
            old = u.clientId;
            u.clientId = id;
        } else {
            old = guestClientIds.put(r.token(), id);
        }
        return map("clientId", id, "removed", old == null || old.isEmpty() || old.equals(id) ? null : old);
    }

    /** The media-engine id a call gives a member, as its phone reads it from the call status (0 when none). */
    public int agoraIdOf(String roomId, String userId) {
        synchronized (Service.class) {
            Call c = calls.get(roomId);
            Integer agora = c == null ? null : c.agora.get(userId);
            return agora == null ? 0 : agora;
        }
    }

    /** The client id an account registered last ("" when none). */
    public String clientIdOf(String userId) {
        synchronized (Service.class) {
            User u = users.get(userId);
            return u == null ? "" : u.clientId;
        }
    }

    // ---- calls ----

    private Object connect(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        // (caller id, callee id, category, caller username, join time)
        String callee = Json.at(b, "s", 1, "toId", "to", "calleeId");
        if (callee == null || !users.containsKey(callee)) {
            throw fail(404, "No such user");
        }
        if (users.get(callee).blocked.contains(u.id)) {
            throw fail(403, "Blocked");
        }
        Call c = new Call(u.id + "_" + System.currentTimeMillis(), u.id,
                (int) Double.parseDouble(orDefault(Json.at(b, "n", 0, "category", "type"), "37")));
        c.agora.put(u.id, nextAgora++);
        c.agora.put(callee, nextAgora++);
        calls.put(c.roomId, c);
        return map("roomId", c.roomId, "agoraId", c.agora.get(u.id), "remoteAgoraId", c.agora.get(callee),
                "status", "ringing");
    }

    private Object callStatus(Req r) {
        Call c = call(r.arg(1));
        boolean ringing = ringing(c);
        return map("roomId", c.roomId, "ringing", ringing ? 1 : 0, "status",
                c.left.isEmpty() ? (ringing ? "ringing" : "connected") : "disconnected");
    }

    private Object disconnect(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        Call c = call(Json.str(b, "roomId"));
        c.left.add(u.id);
        c.duration = (long) Json.num(b, 0, "callDuration", "duration");
        return map("roomId", c.roomId, "message", "Call ended", "callDuration", c.duration);
    }

    private Object conferenceConnect(Req r) {
        User u = me(r);
        JsonObject b = r.body();
        // (callee ids, category, caller username, join time, room id or null)
        List<String> ids = Json.strings(b, "userIds", "toIds", "ids", "users");
        if (ids.isEmpty()) {
            ids = Json.strings(Json.parse("{\"a\":" + orDefault(Json.at(b, "a", 0), "[]") + "}").getAsJsonObject(),
                    "a");
        }
        String room = Json.at(b, "s", 1, "roomId", "room");
        Call c = room == null ? null : calls.get(room);
        if (c == null) {
            // without a room id the room is named as the caller names its channel: caller id and
            // the join time it sends
            String time = Json.at(b, "n", 1, "time");
            c = new Call(room != null ? room : u.id + "_" + (time != null ? time : System.currentTimeMillis()), u.id,
                    (int) Double.parseDouble(orDefault(Json.at(b, "n", 0, "category", "type"), "38")));
            calls.put(c.roomId, c);
        }
        if (!c.agora.containsKey(u.id)) {
            c.agora.put(u.id, nextAgora++);
        }
        List<Object> remote = new ArrayList<>();
        for (String id : ids) {
            if (!users.containsKey(id) || users.get(id).blocked.contains(u.id)) {
                continue;
            }
            c.left.remove(id);
            if (!c.agora.containsKey(id)) {
                c.agora.put(id, nextAgora++);
            }
            remote.add(c.agora.get(id));
            ring(id, u, c);
        }
        return map("roomId", c.roomId, "agoraId", c.agora.get(u.id), "remoteAgoraId", remote);
    }

    /** Rings a callee as the backend does: the call's category, state 1, on the callee's own topic. */
    private static void ring(String callee, User caller, Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("roomId", c.roomId);
        data.addProperty("state", 1);
        JsonObject payload = new JsonObject();
        payload.addProperty("category", c.category);
        payload.addProperty("senderId", caller.id);
        payload.addProperty("name", caller.username);
        payload.add("data", data);
        payload.addProperty("time", System.currentTimeMillis());
        try {
            local.chat.BrokerRelay.ensureStarted().send(callee, payload.toString());
        } catch (Exception e) {
            // no broker: the room is kept and the callee is not rung
            System.err.println("ring " + callee + ": " + e);
        }
    }

    private Object conferenceStatus(Req r) {
        Call c = call(r.arg(1));
        User u = userByToken(r.token());
        Integer agora = u == null ? null : c.agora.get(u.id);
        return map("ringing", ringing(c) ? 1 : 0, "agoraId", agora == null ? 0 : agora);
    }

    private Object callUser(Req r) {
        me(r);
        JsonObject b = r.body();
        Call c = call(Json.str(b, "roomId"));
        int agora = (int) Json.num(b, -1, "agoraId");
        for (Map.Entry<String, Integer> e : c.agora.entrySet()) {
            if (e.getValue() == agora) {
                User m = users.get(e.getKey());
                return map("id", m.id, "username", m.username, "thumb", m.thumb, "name", m.name);
            }
        }
        throw fail(404, "No one with that id in the call");
    }

    private Object conferenceDisconnect(Req r) {
        me(r);
        JsonObject b = r.body();
        Call c = call(Json.at(b, "s", 0, "roomId"));
        String who = Json.at(b, "s", 1, "userId", "toId", "id");
        c.left.add(who);
        int inCall = 0;
        for (String id : c.agora.keySet()) {
            if (!c.left.contains(id)) {
                inCall++;
            }
        }
        return map("roomId", c.roomId, "userId", who, "remaining", inCall, "message",
                inCall <= 1 ? "Call ended" : "User left");
    }

    private Call call(String roomId) {
        Call c = roomId == null ? null : calls.get(roomId);
        if (c == null) {
            throw fail(404, "No such call");
        }
        return c;
    }

    /** A call rings for its first minute, until someone hangs up. */
    private static boolean ringing(Call c) {
        return c.left.isEmpty() && System.currentTimeMillis() - c.started < 60_000;
    }

    // ---- app update ----

    private Object update(Req r, String country) {
        int versionCode = r.argInt(1, 0);
        int placeholderVersion = r.argInt(3, 0);
        int updateStatus = versionCode < MIN_SUPPORTED_VERSION_CODE ? 2
                : versionCode < LATEST_VERSION_CODE ? 1 : 0;
        String message = updateStatus == 2 ? "This version is no longer supported. Please update the app."
                : updateStatus == 1 ? "A new version of the app is available." : "The app is up to date.";
        User u = userByToken(r.token());
        if (country == null) {
            country = u == null ? "IN" : u.countryCode;
        }
        List<Object> placeholders = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // the app stores the value and decodes it as a Base64 picture
            placeholders.add(map("placeHolderId", i, "placeHolder", placeholderPicture(i)));
        }
        boolean wishList = "IN".equalsIgnoreCase(country);
        return map("status", 200, "updateStatus", updateStatus, "message", message,
                "placeHolderData", map("placeHolderVersion", PLACEHOLDER_VERSION,
                        "placeHolders", placeholderVersion == PLACEHOLDER_VERSION ? list() : placeholders),
                "isWishList", wishList, "wishlistMsg", wishList ? null : "The wish list is closed in your country.",
                "floPartners", map("verticalsJsonVersion", VERTICALS_VERSION, "verticals", verticals(country)),
                "isTeleportLocked", u != null && u.username == null,
                "teleportLockMessage", u != null && u.username == null ? "Finish sign-up to teleport." : null);
    }

    /** The verticals (and their partners) available in a country, by priority. */
    public static List<Object> verticals(String country) {
        String[][] table = {
                // name, countries with priority, partners "name@country"
                {"food", "IN:1,AE:2", "zomato@IN,dineout@IN,zomato@AE"},
                {"cab", "IN:2,AE:1,GLO:1", "ola@IN,uber@IN,jugnoo@IN,uber@AE,careem@AE,uber@GLO"},
                {"movie", "IN:3", "bookmyshow@IN"},
                {"deals", "IN:4,AE:3", "coupons@IN,groupon@AE"},
                {"video", "IN:5,AE:4,GLO:2", "youtube@IN,youtube@AE,youtube@GLO"},
                {"search", "IN:6,AE:5,GLO:3", "bing@IN,bing@AE,bing@GLO"},
        };
        List<Object> out = new ArrayList<>();
        for (String[] v : table) {
            List<Object> availability = new ArrayList<>();
            for (String c : v[1].split(",")) {
                String[] cp = c.split(":");
                if (country == null || cp[0].equalsIgnoreCase(country)) {
                    availability.add(map("vCountry", cp[0], "vPriority", Integer.parseInt(cp[1])));
                }
            }
            if (availability.isEmpty()) {
                continue;
            }
            List<Object> partners = new ArrayList<>();
            for (String p : v[2].split(",")) {
                String[] pc = p.split("@");
                if (country == null || pc[1].equalsIgnoreCase(country)) {
                    // the app reads a partner's countries as a list
                    partners.add(map("pName", pc[0], "pCountry", list(pc[1])));
                }
            }
            out.add(map("vName", v[0], "vAvailability", availability, "partners", partners));
        }
        return out;
    }

    /** Country of the caller's account ("IN" for unknown callers). */
    public String countryOf(String token) {
        User u = userByToken(token);
        return u == null ? "IN" : u.countryCode;
    }

    // ---- helpers ----

    /** The caller's account; a call without a valid token is refused. */
    User me(Req r) {
        User u = userByToken(r.token());
        if (u == null) {
            throw fail(401, "Unauthorized");
        }
        return u;
    }

    User userById(String id, User fallback) {
        if (id == null || id.isEmpty()) {
            return fallback;
        }
        User u = users.get(id);
        if (u == null) {
            u = userByUsername(id);
        }
        if (u == null) {
            throw fail(404, "No such user");
        }
        return u;
    }

    List<User> users() {
        return new ArrayList<>(users.values());
    }

    private User userByUsername(String name) {
        for (User u : users.values()) {
            if (u.username != null && name != null && u.username.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    private User userByPhone(String digits) {
        for (User u : users.values()) {
            String d = digits(u.phone);
            if (d.equals(digits) || d.length() >= 10 && digits.length() >= 10
                    && d.endsWith(digits.substring(digits.length() - 10))) {
                return u;
            }
        }
        return null;
    }

    private static String phoneOf(JsonObject b) {
        String phone = Json.str(b, "mobile", "phone", "number");
        String d = digits(phone);
        if (d.length() < 7 || d.length() > 15) {
            throw fail(400, "Invalid phone number");
        }
        return d;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Character.forDigit(random.nextInt(16), 16));
        }
        return b.toString();
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    private static String orDefault(String s, String def) {
        return s == null ? def : s;
    }
}
