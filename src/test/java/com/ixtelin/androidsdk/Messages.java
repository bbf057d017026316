/*
 * Builds campaign JSON strings, shaped as the config server sends them, by plain concatenation for
 * the message tests. message wraps any ui block and conditions in the shared campaign envelope.
 * inApp, inline and coachMark supply the ui block for each display type, and condition builds one
 * entry of the conditions array. Private helpers produce the repeated details and text objects and
 * join conditions with commas. Values go in without escaping, so ids and texts must not contain
 * quotes or backslashes.
 */
package com.ixtelin.androidsdk;

/**
 * Message campaigns as the config server sends them, for the tests.
 */
public final class Messages {

    private Messages() {
    }

    /** An in-app message with a title and a button that opens the test screen. */
    public static String inApp(String id, String layout, String... conditions) {
        // The title text is "Hello " plus the id and the button reads Open. The button redirects
        // to TestActivity with a string extra from set to the id; these are the values the tests
        // assert.
        String ui = "{\"layout\": \"" + layout + "\", \"window_attributes\": {\"position\": \"CENTER\","
                + " \"animation\": \"fade_in_fade_out\", \"background\": \"dimmed\", \"bg_color\": \"#ffffff\"},"
                + " \"buttons_config\": [{\"id\": \"okButton\", \"button_type\": \"positive\","
                + "  \"text_config\": " + text("Open") + ","
                + "  \"action_config\": {\"action\": \"redirect\", \"activity\": \"" + SdkTestSupport.TestActivity.class.getName() + "\","
                + "   \"additional_info\": [{\"type\": \"string\", \"key\": \"from\", \"value\": \"" + id + "\"}]}}],"
                + " \"text_views_config\": [" + text("Hello " + id, "\"id\": \"header\", \"type\": \"title\",") + "],"
                + " \"images_config\": [{\"id\": \"mediaView\", \"visibility\": 1, \"description\": \"banner\","
                + "  \"url\": \"http://127.0.0.1:1/banner.png\"}]}";
        // With no conditions the conditions array is empty, as in messageCampaignsAreDownloaded
        // and aPushedCampaignIsAdded.
        return message(id, "IN_APP", ui, conditions);
    }

    /** An inline tooltip on the test screen's "okButton". */
    public static String inline(String id, String condition) {
        // The tooltip targets view_id okButton on TestActivity and shows the text Tap to pay in
        // the inline display type.
        String ui = "{\"activity\": \"" + SdkTestSupport.TestActivity.class.getName() + "\", \"view_id\": \"okButton\","
                + " \"position\": \"BOTTOM\", \"bg_color\": \"#000000\", \"opacity\": 1, \"display_type\": \"inline\","
                + " \"corners\": {}, \"localization_enabled\": false, \"language_attribute\": \"\","
                + " \"text_config\": {\"text\": \"Tap to pay\", \"size\": \"14\", \"style\": \"bold\", \"color\": \"#ffffff\","
                + "  \"font_family\": \"sans-serif\"}, \"animation\": {}, \"dismiss_outside_touch\": true, \"delay\": 0}";
        return message(id, "INLINE", ui, condition);
    }

    /** A coach mark with an arrow and no text on the test screen's "okButton". */
    public static String coachMark(String id, String condition) {
        // text_config is empty and coach_mark_details asks for a circle with ripple and arrow, the
        // case aCoachMarkWithAnArrowAndNoTextIsDrawn draws.
        String ui = "{\"activity\": \"" + SdkTestSupport.TestActivity.class.getName() + "\", \"view_id\": \"okButton\","
                + " \"position\": \"CENTER\", \"bg_color\": \"#000000\", \"opacity\": 0.8, \"display_type\": \"coach_mark\","
                + " \"corners\": {}, \"localization_enabled\": false, \"language_attribute\": \"\", \"text_config\": {},"
                + " \"animation\": {}, \"coach_mark_details\": {\"type\": \"circle\", \"has_ripple\": true, \"has_arrow\": true,"
                + "  \"arrow_color\": \"#ffffff\", \"arrow_stroke_width\": 4}, \"dismiss_outside_touch\": true, \"delay\": 0}";
        return message(id, "INLINE", ui, condition);
    }

    /**
     * One condition: after the app event {@code trigger}, {@code count} app events {@code name}
     * compared with {@code operator}.
     */
    public static String condition(String trigger, String name, int count, String operator) {
        // Uses AND as the combine operator.
        return condition(trigger, name, count, operator, "AND");
    }

    /** The same, combined with the next condition by {@code combine} (AND, OR). */
    public static String condition(String trigger, String name, int count, String operator, String combine) {
        // The trigger and the counted event are both app_event entries with an empty activity and
        // time bounds of 0 and 0. For example, condition("open_cart", "add_item", 2, "GTE") waits
        // for open_cart, then compares the count of add_item with 2.
        return "{\"combine_operator\": \"" + combine + "\", \"trigger\": {\"event_type\": \"app_event\", \"activity\": \"\", \"details\": " + details(trigger) + ","
                + " \"time_bounds\": {\"lower\": 0, \"upper\": 0}}, \"details\": " + details(name) + ","
                + " \"count_config\": {\"count\": " + count + ", \"operator\": \"" + operator + "\"},"
                + " \"time_bounds\": {\"lower\": 0, \"upper\": 0}, \"event_type\": \"app_event\", \"activity\": \"\"}";
    }

    public static String message(String id, String type, String ui, String... conditions) {
        // Every campaign shares this envelope: operation add, enabled, audience ALL, frequency
        // count 3 with SESSION validity, empty validity dates, no auto dismiss, and reset disabled
        // with empty details.
        return "{\"_id\": \"" + id + "\", \"operation\": \"add\", \"enabled\": true,"
                + " \"validity\": {\"start_date\": \"\", \"end_date\": \"\"}, \"time_limits_in_day\": false,"
                + " \"meta\": {\"name\": \"Campaign " + id + "\", \"type\": \"" + type + "\"},"
                + " \"audience\": {\"audience_type\": \"ALL\", \"attributes\": {\"user\": {}, \"session\": {}}},"
                + " \"frequency\": {\"count\": 3, \"time_interval\": 0, \"validity\": \"SESSION\"},"
                + " \"terminate_info\": {\"auto_dismiss\": false, \"duration\": 0},"
                + " \"reset\": {\"enable\": false, \"activity\": \"\", \"event_type\": \"app_event\", \"details\": " + details("") + "},"
                + " \"ui\": " + ui + ", \"sequence_enabled\": false,"
                + " \"conditions\": [" + join(conditions) + "]}";
    }

    private static String details(String name) {
        return "{\"name\": \"" + name + "\", \"additional_info\": {}}";
    }

    private static String text(String text) {
        return text(text, "");
    }

    /**
     * extra is placed right after the opening brace, so a non-empty extra must end with a comma,
     * as the title fields in inApp do.
     */
    private static String text(String text, String extra) {
        return "{" + extra + " \"font_family\": \"sans-serif\", \"size\": 16, \"style\": \"bold\", \"text\": \"" + text + "\","
                + " \"color\": \"#000000\"}";
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // A separator goes in front of a part only once the builder holds text. For example,
            // parts A and B give "A, B", and no parts give an empty string.
            builder.append(builder.length() > 0 ? ", " : "").append(part);
        }
        return builder.toString();
    }
}
