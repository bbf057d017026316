// Stand-in for the app's own REST backend (Constants.UserUrl), content part: stickers, stitch, teleport, transactions, wish list.
package local.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import local.Json;
import local.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sticker, audio-sticker and stitch catalogues (searchable), teleport filters, the teleport game
 * (codes, world of users, challenges, submissions, miles from the distance between sender and
 * receiver, streaks), the caller's transactions from the {@link Ledger}, food-order ids and the
 * wish list (points wallet, redeem). Served under the backend's prefix by {@link UserBackend}.
 */
public class ContentBackend extends Service {

    private static final String[][] STICKERS = {
            {"Smileys", "happy,sad,wink,laugh,angry,love"},
            {"Animals", "cat,dog,panda,lion,owl"},
            {"Food", "pizza,burger,coffee,cake,noodles"},
    };
    /** A 1x1 PNG, the inline tab icon of each sticker set. */
    private static final String ICON =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP438HwHwAGmAKHfbWTmQAAAABJRU5ErkJggg==";
    private static final String[][] AUDIO_STICKERS = {
            {"Greetings", "hello,good_morning,good_night,bye"},
            {"Reactions", "wow,oops,yay,hmm"},
    };
    private static final String[][] STITCH_FILTERS = {
            // name, split, themeId, min cut-outs, max cut-outs
            {"Duo", "1x2", "1", "1", "2"},
            {"Trio", "1x3", "1", "1", "3"},
            {"Grid", "2x2", "2", "2", "4"},
            {"Strip", "3x1", "3", "1", "3"},
    };
    private static final String[][] WISH_CATEGORIES = {
            {"1", "Gadgets", "Earphones:300,Power bank:450,Smart watch:900"},
            {"2", "Vouchers", "Coffee voucher:100,Movie voucher:250,Book voucher:200"},
            {"3", "Travel", "Cab ride:150,Airport lounge:700"},
    };
    static final int START_POINTS = 500;

    static final class Submission {
        final String imageId;
        final String userId;
        final int challengeId;
        final String text;
        final long time = System.currentTimeMillis();

        Submission(String imageId, String userId, int challengeId, String text) {
            this.imageId = imageId;
            this.userId = userId;
            this.challengeId = challengeId;
            this.text = text;
        }
    }

    private final UserBackend accounts;
    private final Ledger ledger;
    private final Map<String, String> teleportCodes = new LinkedHashMap<>();
    private final Map<String, Integer> miles = new LinkedHashMap<>();
    private final Map<String, Integer> teleports = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final Map<String, Integer> points = new LinkedHashMap<>();
    private final Map<String, List<Integer>> wishLists = new LinkedHashMap<>();
    private final List<Map<String, Object>> challenges = new ArrayList<>();

    public ContentBackend(UserBackend accounts, Ledger ledger) {
        this.accounts = accounts;
        this.ledger = ledger;
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        challenges.add(challenge(3, "Mirror mirror", "Stitch yourself with your reflection.", "mirror", now + 5 * day, true));
        challenges.add(challenge(2, "Sunset friends", "Teleport a friend into your sunset.", "sunset", now - 2 * day, false));
        challenges.add(challenge(1, "Coffee break", "Share a cup across the miles.", "coffee", now - 9 * day, false));
        List<UserBackend.User> seed = accounts.users();
        for (int i = 0; i < seed.size(); i++) {
            submissions.add(new Submission("seed" + i, seed.get(i).id, 1 + i % 2, "First teleport"));
            miles.put(seed.get(i).id, 120 * (i + 1));
        }

        on("StickerRequests.StickerRequest#getStickers", "GET stickers H:Authorization", r -> stickers(null));
        on("StickerRequests.StickerRequest#getStickerSearchResult", "GET stickers/search H:Authorization Q:search",
                r -> stickerSearch(r.arg(1)));
        on("StickerRequests.AudioStickerRequest#getAudioSticker", "GET audioStickers H:Authorization",
                r -> audioStickers());
        on("StitchStickerRequest.StitchStickerService#getStitchSticker", "GET stitch/stickers H:Authorization",
                r -> map("arrayList", names("stitch_sticker_", 8), "url", local.Media.url("stitch/stickers/")));
        on("StitchStickerRequest.StitchFilterService#getStitchFilter", "GET stitch/filters H:Authorization Q:filterId",
                r -> map("filtersArray", filters(r.argInt(1, 0))));
        on("PrismaRequests.ImageSegmentationService#getImageSegmentation", "POST prisma/segmentation H:Authorization",
                this::segmentation);
        on("FilterRequests.FilterService#getFilterData", "GET teleport/filters H:Authorization Q:teleportFilterVersion",
                r -> map("version", 2, "filters", r.argInt(1, 0) >= 2 ? list() : filters(0)));
        on("FilterRequests.FilterService#getFiltersArrayData", "GET teleport/filters_v2 H:Authorization",
                r -> map("filtersArray", filters(0)));

        on("TeleportRequests.TeleportValidationRequests#verifyTeleportCode", "POST teleport/verify H:Authorization B",
                this::verifyCode);
        on("TeleportRequests.TeleportValidationRequests#getTeleportCount", "GET teleport/count H:Authorization",
                r -> map("teleportCounter", teleports.getOrDefault(accounts.me(r).id, 0)));
        on("TeleportRequests.TeleportValidationRequests#getTeleportCode", "GET teleport/code H:Authorization",
                this::teleportCode);
        on("TeleportRequests.TeleportUserRequests#getTeleportUserList", "POST teleport/users H:Authorization B",
                this::world);
        on("TeleportRequests.TeleportChallengeRequests#getTeleportChallengeList",
                "GET teleport/challenges H:Authorization Q:pageNo", this::challengeList);
        on("TeleportRequests.TeleportChallengeSubmission#getTeleportSubmissionResponse",
                "POST teleport/submission H:Authorization B", this::submit);
        on("TeleportRequests.TeleportAddMiles#getTeleportAddMilesResponse", "POST teleport/miles H:Authorization B",
                this::addMiles);
        on("TeleportRequests.TeleportChallengeDetails#getChallengeDetails",
                "GET teleport/challenge H:Authorization Q:challengeId Q:pageNo Q:pageSize", this::challengeDetails);
        on("UserRequests.GetTeleportSubmissionProfile#getUserProfile", "GET teleport/profile H:Authorization Q:userId",
                this::teleportProfile);
        on("UserRequests.DeleteTeleportSubmission#deleteTeleportSubmission",
                "POST teleport/submission/delete H:Authorization B", this::deleteSubmission);

        on("TransactionDataRequests.TransactionRequest#getTransactionData",
                "GET transactions H:Authorization Q:skip Q:limit", this::transactions);
        on("TransactionDataRequests.TransactionRequest#getOrderIdData", "GET zomato/order H:Authorization Q:orderId",
                this::orderId);

        on("WishListRequests.Category#getAllCategory", "GET wishlist/categories H:Authorization", r -> categories());
        on("WishListRequests.SubCategory#getAllSubcategory", "GET wishlist/subcategories H:Authorization Q:categoryId",
                r -> products(r.arg(1), null));
        on("WishListRequests.CreateWishList#postWishListRequest", "POST wishlist H:Authorization B", this::createWishList);
        on("WishListRequests.SearchWishListProduct#searchPorductList", "GET wishlist/search H:Authorization Q:query",
                r -> products(null, r.arg(1)));
        on("WishListRequests.RedeemWishList#redeemWishList", "GET wishlist/redeem H:Authorization", this::redeemList);
        on("WishListRequests.RedeemWishListConfirmation#redeemWishListConfirmation",
                "POST wishlist/redeem H:Authorization B", this::redeem);
        on("WishListRequests.CheckWishListEnable#checkWishListEnable", "GET wishlist/enabled H:Authorization",
                r -> map("isEnabled", "IN".equalsIgnoreCase(accounts.countryOf(r.token())),
                        "message", "IN".equalsIgnoreCase(accounts.countryOf(r.token())) ? "" : "Not available in your country"));
        on("WishListRequests.GetWallet#checkWishListWallet", "GET wishlist/wallet H:Authorization",
                r -> map("remainingPoint", points(r.token()), "remainingReferrals",
                        Math.max(0, 5 - teleports.getOrDefault(idOf(r.token()), 0))));
    }

    static String base() {
        return System.getProperty("local.server.url", "http://localhost:8765");
    }

    // ---- stickers ----

    private Object stickers(String query) {
        List<Object> out = new ArrayList<>();
        for (String[] c : STICKERS) {
            List<Object> files = new ArrayList<>();
            for (String s : c[1].split(",")) {
                files.add(c[0] + "/" + s + ".png");
            }
            // the set's tab icons come inline (Base64), each sticker as a path on the sticker CDN
            out.add(map("categoryName", c[0], "stickerSelect", ICON, "stickerDeselect", ICON, "stickers", files));
        }
        return map("stickers", out);
    }

    private Object stickerSearch(String query) {
        List<Object> found = new ArrayList<>();
        for (String[] c : STICKERS) {
            for (String s : c[1].split(",")) {
                if (matches(query, s, c[0])) {
                    found.add(c[0] + "/" + s + ".png");
                }
            }
        }
        return map("baseURL", local.Media.url("stickers"), "stickers", found);
    }

    private Object audioStickers() {
        List<Object> out = new ArrayList<>();
        for (String[] c : AUDIO_STICKERS) {
            List<Object> items = new ArrayList<>();
            for (String s : c[1].split(",")) {
                items.add(map("stickerName", s.replace('_', ' '), "stickerImage", s + ".png", "audioMessage", s + ".mp3"));
            }
            out.add(map("baseURL", local.Media.url("audio/") + c[0].toLowerCase(Locale.ROOT) + "/",
                    "categoryName", c[0], "stickers", items));
        }
        return map("stickers", out);
    }

    private static List<Object> names(String prefix, int n) {
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            out.add(prefix + i + ".png");
        }
        return out;
    }

    /** Stitch / teleport filters; theme 0 means all. */
    private static List<Object> filters(int theme) {
        List<Object> out = new ArrayList<>();
        String b = local.Media.url("stitch/filters/");
        for (String[] f : STITCH_FILTERS) {
            int themeId = Integer.parseInt(f[2]);
            if (theme != 0 && theme != themeId) {
                continue;
            }
            String key = f[0].toLowerCase(Locale.ROOT);
            String[] rc = f[1].split("x");
            List<Object> span = new ArrayList<>();
            int cells = Integer.parseInt(rc[0]) * Integer.parseInt(rc[1]);
            for (int i = 0; i < cells; i++) {
                // "0" a face cell, "1" a filler
                span.add(map("type", list(i % 2 == 0 ? "0" : "1")));
            }
            // the app's multiple-cut-out mode keeps one cut-out: only layouts with one face cell use it
            out.add(map("name", f[0], "android", 1, "iOS", 1, "preview", b + key + "_preview.png",
                    "split", f[1], "hint", "Fit " + f[4] + " faces", "thumb", b + key + "_thumb.png",
                    "span", span, "is_new", themeId == 3, "maxCutOut", Integer.parseInt(f[4]),
                    "minCutOut", Integer.parseInt(f[3]), "isMultipleCutout", (cells + 1) / 2 == 1,
                    "border", map("color", "#FFFFFF", "width", 4),
                    "background", map("image", b + key + "_bg.png"), "foreground", map("image", b + key + "_fg.png"),
                    "zoom_behaviour", 1, "themeId", themeId));
        }
        return out;
    }

    /** No real segmentation: the picture sent (the form part "image") comes back as its own cut-out. */
    private Object segmentation(Req r) {
        accounts.me(r);
        String type = r.header("Content-Type");
        String body = new String(r.bytes, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"image\"");
        if (type == null || !type.contains("boundary=") || part < 0) {
            throw fail(400, "no image");
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        return new Raw(200, "image/png", Arrays.copyOfRange(r.bytes, start, end));
    }

    // ---- teleport ----

    private Object teleportCode(Req r) {
        UserBackend.User me = accounts.me(r);
        for (Map.Entry<String, String> e : teleportCodes.entrySet()) {
            if (e.getValue().equals(me.id)) {
                return map("code", e.getKey());
            }
        }
        String code = "TP" + Integer.toString(Math.abs((me.id + teleportCodes.size()).hashCode()) % 1_000_000, 36)
                .toUpperCase(Locale.ROOT);
        teleportCodes.put(code, me.id);
        return map("code", code);
    }

    /** A code is valid when another account was given it; using it counts a teleport for both. */
    private Object verifyCode(Req r) {
        UserBackend.User me = accounts.me(r);
        String code = Json.str(r.body(), "code");
        String owner = code == null ? null : teleportCodes.get(code.trim().toUpperCase(Locale.ROOT));
        boolean valid = owner != null && !owner.equals(me.id);
        if (valid) {
            teleports.merge(owner, 1, Integer::sum);
            teleports.merge(me.id, 1, Integer::sum);
        }
        return map("isTeleportValid", valid);
    }

    /**
     * Users with teleport submissions, friends (numbers in the sent contacts) first, 20 a page: the
     * grid asks for the next page only after a full page of 20.
     */
    private Object world(Req r) {
        UserBackend.User me = accounts.me(r);
        JsonObject b = r.body();
        List<String> contacts = new ArrayList<>();
        for (String c : Json.strings(b, "contacts")) {
            contacts.add(UserBackend.digits(c));
        }
        int pageNo = (int) Json.num(b, 1, "pageNo", "page");
        List<Object> friends = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (UserBackend.User u : accounts.users()) {
            if (u == me || u.username == null || mine(u.id).isEmpty()) {
                continue;
            }
            String d = UserBackend.digits(u.phone);
            boolean friend = false;
            for (String c : contacts) {
                friend |= c.length() >= 10 && d.endsWith(c.substring(c.length() - 10)) || c.equals(d);
            }
            (friend ? friends : others).add(teleportUser(u, friend));
        }
        friends.addAll(others);
        return map("worldOfTeleportFriends", page(friends, (Math.max(1, pageNo) - 1) * 20, 20));
    }

    private Map<String, Object> teleportUser(UserBackend.User u, boolean friend) {
        List<Object> urls = new ArrayList<>();
        List<Object> texts = new ArrayList<>();
        for (Submission s : mine(u.id)) {
            urls.add(url(s));
            texts.add(s.text);
        }
        return map("id", u.id, "name", u.name, "username", u.username, "thumb", u.thumb, "thumbFile", "",
                "placeHolderId", u.placeHolderId, "status", u.status, "videoUrl", "", "descriptions", texts,
                "submissions", urls, "streak", streak(u.id), "burstStartTime", 0, "modulus", 1,
                "osType", u.osType, "buildVersion", u.buildVersion, "isFriend", friend, "isDummyInBackground", false,
                // the card's colour (hex digits without '#'), one per account
                "hex", String.format(Locale.ROOT, "%06x", u.id.hashCode() & 0xFFFFFF));
    }

    private Object challengeList(Req r) {
        int pageNo = Math.max(1, r.argInt(1, 1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : challenges) {
            Map<String, Object> x = new LinkedHashMap<>(c);
            List<Object> urls = new ArrayList<>();
            for (Submission s : submissions) {
                if (s.challengeId == (Integer) c.get("challengeId")) {
                    urls.add(url(s));
                }
            }
            x.put("submission", urls);
            x.put("count", urls.size());
            x.put("winner", winner(c, urls));
            out.add(x);
        }
        return page(out, (pageNo - 1) * 10, 10);
    }

    private Object challengeDetails(Req r) {
        int id = r.argInt(1, -1);
        Map<String, Object> c = challenge(id);
        int start = Math.max(0, r.argInt(2, 0));
        int end = r.argInt(3, start + 50);
        List<Object> urls = new ArrayList<>();
        Submission first = null;
        for (Submission s : submissions) {
            if (s.challengeId == id) {
                urls.add(url(s));
                first = first == null ? s : first;
            }
        }
        List<Object> winner = winner(c, urls);
        Map<String, Object> profile = null;
        if (!winner.isEmpty() && first != null) {
            UserBackend.User w = accounts.userById(first.userId, null);
            // the winner card shows two lines: the title won and the winning submission's text
            profile = map("userName", w.username, "thumb", w.thumb,
                    "descriptionList", list("Winner of " + c.get("title"), first.text == null ? "" : first.text));
        }
        return map("challengeId", id, "title", c.get("title"), "description", c.get("description"),
                "note", "One submission a day counts.", "tag", c.get("tag"),
                "isCurrentChallenge", c.get("isCurrentChallenge"), "submission", page(urls, start, end - start),
                "winner", winner, "winnerProfileModel", profile);
    }

    private Object submit(Req r) {
        UserBackend.User me = accounts.me(r);
        JsonObject b = r.body();
        int id = (int) Json.num(b, -1, "challengeId");
        Map<String, Object> c = challengeOrNull(id);
        if (c == null) {
            return map("status", 404, "message", "No such challenge");
        }
        if (!Boolean.TRUE.equals(c.get("isCurrentChallenge"))) {
            return map("status", 400, "message", "This challenge has ended");
        }
        String imageId = Json.str(b, "imageId");
        if (imageId == null || imageId.isEmpty()) {
            return map("status", 400, "message", "Image missing");
        }
        submissions.add(new Submission(imageId, me.id, id, Json.str(b, "submission")));
        miles.merge(me.id, 10, Integer::sum);
        return map("status", 200, "message", "Submitted to " + c.get("title"), "miles", miles.get(me.id));
    }

    /** Miles are the rounded distance between the sender and the receiver. */
    private Object addMiles(Req r) {
        UserBackend.User me = accounts.me(r);
        JsonObject b = r.body();
        double km = local.Geo.km(Json.num(b, 0, "userLat"), Json.num(b, 0, "userLong"),
                Json.num(b, 0, "recieverLat", "receiverLat"), Json.num(b, 0, "recieverLong", "receiverLong"));
        int added = (int) Math.round(km * 0.621371);
        miles.merge(me.id, added, Integer::sum);
        String imageId = Json.str(b, "imageId");
        if (imageId != null && !imageId.isEmpty() && Json.bool(b, "isUpload", "upload")) {
            submissions.add(new Submission(imageId, me.id, (int) Json.num(b, 0, "challengeId"),
                    Json.str(b, "submission")));
        }
        teleports.merge(me.id, 1, Integer::sum);
        return map("status", 200, "message", added + " miles added", "miles", miles.get(me.id));
    }

    private Object teleportProfile(Req r) {
        UserBackend.User me = accounts.me(r);
        UserBackend.User u = accounts.userById(r.arg(1), me);
        List<Object> urls = new ArrayList<>();
        List<Object> texts = new ArrayList<>();
        for (Submission s : mine(u.id)) {
            urls.add(url(s));
            texts.add(s.text);
        }
        int m = miles.getOrDefault(u.id, 0);
        String crown = m >= 1000 ? "Globetrotter" : m >= 100 ? "Explorer" : "Newcomer";
        return map("miles", m, "crownImage", local.Media.url("crowns/") + crown.toLowerCase(Locale.ROOT) + ".png",
                "crownTitle", crown, "submissions", urls, "descriptions", texts,
                "help", local.Media.url("help/teleport"), "streak", streak(u.id));
    }

    private Object deleteSubmission(Req r) {
        UserBackend.User me = accounts.me(r);
        String imageId = Json.str(r.body(), "imageID", "imageId");
        for (Submission s : new ArrayList<>(submissions)) {
            if (s.userId.equals(me.id) && (s.imageId.equals(imageId) || url(s).equals(imageId))) {
                submissions.remove(s);
                return map("imageID", imageId);
            }
        }
        throw fail(404, "No such submission");
    }

    private List<Submission> mine(String userId) {
        List<Submission> out = new ArrayList<>();
        for (Submission s : submissions) {
            if (s.userId.equals(userId)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Bit i of day is set when the user submitted i days ago (7 days); week likewise (4 weeks). */
    private Map<String, Object> streak(String userId) {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = today.getTimeInMillis();
        int day = 0;
        int week = 0;
        int month = 0;
        for (Submission s : mine(userId)) {
            long ago = (now - s.time) / 86_400_000L;
            if (ago < 7) {
                day |= 1 << ago;
            }
            if (ago < 28) {
                week |= 1 << (ago / 7);
            }
            if (ago < 30) {
                month++;
            }
        }
        return map("day", day, "week", week, "month", month, "help", local.Media.url("help/streak"));
    }

    private static String url(Submission s) {
        return base() + "/s3/app-teleport/teleport/" + s.imageId;
    }

    private Map<String, Object> challenge(int id, String title, String text, String tag, long ends, boolean current) {
        return map("challengeId", id, "title", title, "description", text, "shortDescription", text,
                "endsOn", String.valueOf(ends), "endedOn", current ? "" : String.valueOf(ends),
                "isCurrentChallenge", current, "imageUrl", local.Media.url("challenges/") + tag + ".png",
                // the card's tint: hex digits without '#', which the list puts in front
                "tag", "#" + tag, "hex", "FF8800", "isStitch", id % 2 == 1);
    }

    private Map<String, Object> challengeOrNull(int id) {
        for (Map<String, Object> c : challenges) {
            if ((Integer) c.get("challengeId") == id) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> challenge(int id) {
        Map<String, Object> c = challengeOrNull(id);
        if (c == null) {
            throw fail(404, "No such challenge");
        }
        return c;
    }

    /** An ended challenge is won by its first submission. */
    private static List<Object> winner(Map<String, Object> c, List<Object> urls) {
        return Boolean.TRUE.equals(c.get("isCurrentChallenge")) || urls.isEmpty() ? list() : list(urls.get(0));
    }

    // ---- transactions ----

    /** The caller's bookings, (page size, page number) as the app sends them. */
    private Object transactions(Req r) {
        int size = Math.max(1, r.argInt(1, 10));
        int pageNo = Math.max(0, r.argInt(2, 0));
        JsonArray out = new JsonArray();
        for (Ledger.Entry e : page(ledger.of(r.token()), pageNo * size, size)) {
            String cls = e.category == 1 ? "transaction.transactioncategory.TransactionDineout"
                    : e.category == 0 ? "zomato.OrderIdModel" : "transaction.transactioncabs.TransactionCabs";
            JsonObject t = new JsonObject();
            t.addProperty("tCategory", e.category);
            t.add("tData", Json.shapeAs(e.data, "com.obrivia.app.models." + cls));
            t.addProperty("timestamp", e.time);
            out.add(t);
        }
        return out;
    }

    private Object orderId(Req r) {
        String order = r.arg(1);
        if (order == null || order.trim().isEmpty()) {
            throw fail(400, "orderId missing");
        }
        ledger.add(r.token(), 0, map("bookingId", order, "message", "Order " + order));
        return map("message", "Order " + order + " saved");
    }

    // ---- wish list ----

    private Object categories() {
        List<Object> out = new ArrayList<>();
        for (String[] c : WISH_CATEGORIES) {
            out.add(map("id", Integer.parseInt(c[0]), "categoryId", Integer.parseInt(c[0]), "name", c[1],
                    "image", local.Media.url("wishlist/") + c[1].toLowerCase(Locale.ROOT) + ".png"));
        }
        return out;
    }

    /** Products of a category and/or matching a query; ids are category*100 + index. */
    private List<Object> products(String categoryId, String query) {
        List<Object> out = new ArrayList<>();
        for (String[] c : WISH_CATEGORIES) {
            if (categoryId != null && !categoryId.equals(c[0])) {
                continue;
            }
            String[] items = c[2].split(",");
            for (int i = 0; i < items.length; i++) {
                String[] np = items[i].split(":");
                if (matches(query, np[0], c[1])) {
                    int id = Integer.parseInt(c[0]) * 100 + i + 1;
                    out.add(map("id", id, "productId", id, "categoryId", Integer.parseInt(c[0]), "name", np[0],
                            "points", Integer.parseInt(np[1]), "image", local.Media.url("wishlist/p") + id + ".png"));
                }
            }
        }
        return out;
    }

    private Map<String, Object> product(int id) {
        for (Object p : products(null, null)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) p;
            if ((Integer) m.get("id") == id) {
                return m;
            }
        }
        return null;
    }

    private Object createWishList(Req r) {
        String token = r.token();
        List<Integer> ids = new ArrayList<>();
        for (String s : Json.strings(r.body(), "productIds", "products", "subcategoryIds", "selectedProductId",
                "productId", "subcategoryId", "id")) {
            try {
                int id = (int) Double.parseDouble(s);
                if (product(id) == null) {
                    throw fail(404, "No such product " + id);
                }
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                throw fail(400, "Bad product id " + s);
            }
        }
        if (ids.isEmpty()) {
            throw fail(400, "No products chosen");
        }
        wishLists.put(token, ids);
        return map("products", wishProducts(token), "remainingPoint", points(token), "message", "Wish list saved");
    }

    private List<Object> wishProducts(String token) {
        List<Object> out = new ArrayList<>();
        for (int id : wishLists.getOrDefault(token, new ArrayList<>())) {
            Map<String, Object> p = new LinkedHashMap<>(product(id));
            p.put("canRedeem", (Integer) p.get("points") <= points(token));
            out.add(p);
        }
        return out;
    }

    private Object redeemList(Req r) {
        return map("products", wishProducts(r.token()), "remainingPoint", points(r.token()));
    }

    private Object redeem(Req r) {
        String token = r.token();
        JsonObject b = r.body();
        int id = (int) Json.num(b, -1, "selectedProductId", "productId");
        String email = Json.str(b, "emailId", "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return map("status", 400, "message", "A valid email is needed", "remainingPoint", points(token));
        }
        Map<String, Object> p = product(id);
        if (p == null || !wishLists.getOrDefault(token, new ArrayList<>()).contains(id)) {
            return map("status", 404, "message", "Not in your wish list", "remainingPoint", points(token));
        }
        int cost = (Integer) p.get("points");
        if (cost > points(token)) {
            return map("status", 402, "message", "Not enough points", "remainingPoint", points(token));
        }
        points.put(token, points(token) - cost);
        wishLists.get(token).remove(Integer.valueOf(id));
        return map("status", 200, "message", p.get("name") + " will be sent to " + email,
                "remainingPoint", points(token));
    }

    private int points(String token) {
        return points.getOrDefault(token, START_POINTS);
    }

    private String idOf(String token) {
        UserBackend.User u = accounts.userByToken(token);
        return u == null ? token : u.id;
    }
}
