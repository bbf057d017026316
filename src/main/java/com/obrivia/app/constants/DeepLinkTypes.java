/*
 * Collects the string keys and labels that name deep-link types and destinations, plus three
 * integer positions. Callers compare incoming values against these strings, so they must match
 * exactly, including case and spaces. For example, "food nearby" matches NEARBY, but "Food Nearby"
 * does not.
 */
package com.obrivia.app.constants;

public class DeepLinkTypes {


    /**
     * Each TYPE_ constant's value equals its own name.
     */
    public static final String TYPE_GROUP = "TYPE_GROUP";
    public static final String TYPE_SINGLE = "TYPE_SINGLE";
    public static final String TYPE_DISCOVER = "TYPE_DISCOVER";
    public static final String TRENDING = "TRENDING";
    /**
     * CHAT_POSITION (1), CONTACTS_POSITION (0) and CALL_LOG_POSITION (3) are integer indexes, not
     * string keys.
     */
    public static final int CHAT_POSITION = 1;

    public static final String CHAT = "chat";
    public static final String YOUTUBE_CATEGORIES = "YOUTUBE_CATEGORIES";
    public static final String CHALLENGES_PAGES = "challenges page";
    public static final String CREATED_GROUP = "created group";
    public static final String INVITE = "invite";
    public static final String TELEPORT = "teleport";
    public static final String DISCOVER = "discover";
    public static final String OLA = "ola";
    public static final String UBER = "uber";
    public static final String GROUPON = "groupon";
    public static final String CAREEM = "careem";
    public static final String FOOD_ORDER_ONLINE = "food order online";
    public static final String CONTACTS = "contacts";
    public static final String PROFILE = "profile";
    public static final int CONTACTS_POSITION = 0;
    public static final int CALL_LOG_POSITION = 3;
    public static final String LOGS = "logs";
    public static final String DISCOVER_SEARCH = "search";
    /**
     * Has the same value as CREATED_GROUP ("created group"), so a value matches both constants.
     */
    public static final String CREATE_GROUP = "created group";
    public static final String COUPUNDUNIA = "coupondunia";
    public static final String NEARBY = "food nearby";
    public static final String FOOD_TOP_RATED = "food top rated";
    public static final String WEEKLY_CHALLENGE = "weekly challenge";
    public static final String GROUP = "group";
    public static final String USERNAME = "username";
    public static final String CONTACT = "contact";

    public static final String TYPE = "TYPE";
    /**
     * Has the same value as TYPE, so either constant reads or writes the same key.
     */
    public static final String TYPE1 = "TYPE";
    public static final String NEW_CHAT = "new chat";
    /**
     * The misspelling is part of the value, so a comparison against this constant needs the exact
     * string "Deffered Deep Link".
     */
    public static final String DEFFERED_DEEP_LINK = "Deffered Deep Link";
    public static final String WORLD = "world";
    public static final String SECRET = "secret";
    public static final String FLODA = "floda";
    public static final String MOVIE = "movie";
    public static final String YOUTUBE_VIDEOS_CATEGORIES = "youtube videos categories";
    public static final String YOUTUBE_VIDEOS_TRENDING = "youtube videos trending";
    public static final String STITCH_SCREEN = "stitch screen";


}
