/*
 * Holds the display settings for one in-app UI element, filled once from a JSON config and then
 * read through getters by rendering code. init parses the config and records a unique id. Parsing
 * runs top to bottom inside one try, so a missing required key stops it there and reports
 * IN_INLINE_CONG; fields read before that point keep their parsed values and later ones keep their
 * defaults. Optional sections (border, margins, padding, buttons, delay, dynamic view id) fall
 * back to defaults when absent. Coach-mark fields are read only for non-inline display types, and
 * text can be swapped for a localized message when it is read.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIConfig {

    /**
     * Not read from the config; set only through setTimeout, and 0 until then.
     */
    private long timeout;

    private String activityName;
    private String viewId;
    private String position;
    /**
     * Default label, also restored when the config supplies an empty text string.
     */
    private String text = "Tap here";
    private String bgColor = "#000000";

    private String uniqueId;
    private String languageAttribute;
    private JSONObject localizedMessages;
    private boolean localizationEnabled = false;

    private boolean cornersEnabled;
    private double cornerWidth;
    private String borderColor = "#a0a0a0";
    private int borderWidth = 5;
    private boolean textConfigPresent;

    private String animationType;

    private String textColor = "#ffffff";
    private String textSize = "16";
    private String textStyle = "normal";

    private String fontFamily = "sanserif";
    private boolean animationEnabled;
    private int animationDuration = 400;
    private double opacity = 1.0;
    private String displayType = "inline";
    private String coachMarkType = "";
    private long delay = 400;
    private boolean dismissOutsideTouch;
    private boolean dynamicViewIdEnabled;
    private String dynamicViewId;
    private boolean rippleEnabled;
    private boolean arrowEnabled;
    private String arrowColor;
    private int arrowStrokeWidth;
    private ArrayList<ButtonConfig> buttons;
    private Bounds marginConfig = new Bounds();
    private Bounds paddingConfig = new Bounds();


    /**
     * The unique id is stored after parsing, so it is set even when parsing failed partway.
     */
    public void init(JSONObject config, String uniqueId) {
        this.parseConfig(config);
        this.uniqueId = uniqueId;
    }

    private void parseConfig(JSONObject config) {
        try {
            activityName = config.getString("activity");
            // A dynamic view id takes precedence: when that key is present, view_id is not read at
            // all and getViewId returns null.
            if (config.has("dynamic_viewId_app_event")){
                dynamicViewId = config.getString("dynamic_viewId_app_event");
                dynamicViewIdEnabled = true;
                viewId = null;
            } else{
                viewId = config.getString("view_id");
            }
            position = config.getString("position");
            bgColor = config.getString("bg_color");
            opacity = config.getDouble("opacity");
            displayType = config.getString("display_type");

            JSONObject corners = config.getJSONObject("corners");

            // An empty corners object leaves corners disabled with width 0, but the corners key
            // itself is required.
            if (corners.length() > 0) {
                cornersEnabled = corners.getBoolean("enabled");
                cornerWidth = corners.getDouble("width");
            }

            // Border is optional; without it the grey default colour and width 5 apply.
            JSONObject border = config.optJSONObject("border");

            if (border != null) {
                borderColor = border.getString("color");
                borderWidth = border.getInt("width");
            }

            localizationEnabled = config.getBoolean("localization_enabled");
            languageAttribute = config.getString("language_attribute");

            JSONObject textConfig = config.getJSONObject("text_config");
            // An empty text_config keeps every text default; a non-empty one must carry all of
            // text, size, style, color and font_family.
            if (textConfig.length() > 0) {

                // Localized messages are required here only when localization is switched on;
                // otherwise localizedMessages stays null and getText never localizes.
                if (localizationEnabled)
                    localizedMessages = textConfig.getJSONObject("localized_messages");

                text = textConfig.getString("text");
                if (text.isEmpty()) text = "Tap here";

                textSize = textConfig.getString("size");
                textStyle = textConfig.getString("style");
                textColor = textConfig.getString("color");
                fontFamily = textConfig.getString("font_family");

                // Absent margin or padding objects are passed as null to Bounds.parse.
                marginConfig.parse(textConfig.optJSONObject("margin_config"));
                paddingConfig.parse(textConfig.optJSONObject("padding_config"));
            }

            JSONObject animation = config.getJSONObject("animation");

            if (animation.length() > 0) {
                animationEnabled = animation.getBoolean("enabled");
                animationType = animation.getString("type");
                animationDuration = animation.getInt("duration");
            }

            // Any display type other than inline requires coach_mark_details; arrow colour and
            // stroke width are read only when has_arrow is true.
            if (!displayType.equals("inline")) {

                JSONObject coach_mark_details = config.getJSONObject("coach_mark_details");

                coachMarkType = coach_mark_details.getString("type");
                rippleEnabled = coach_mark_details.getBoolean("has_ripple");
                arrowEnabled = coach_mark_details.getBoolean("has_arrow");
                if (arrowEnabled) {
                    arrowColor = coach_mark_details.getString("arrow_color");
                    arrowStrokeWidth = coach_mark_details.getInt("arrow_stroke_width");
                }
                // Set only on the coach-mark path, so inline elements always report false here.
                textConfigPresent = (textConfig.length() > 0);
            }
            dismissOutsideTouch = config.getBoolean("dismiss_outside_touch");
            // Keeps the 400 ms default when delay is absent.
            delay = config.optLong("delay", this.delay);
            // Without buttons_config the field stays null; getButtons turns that into an empty
            // list.
            buttons = parseButtons(config.optJSONArray("buttons_config"));
        } catch (JSONException e) {
            DebugLog.debug(UIConfig.class.getSimpleName() , "", e);
            ApxController.getInstance().reportError("IN_INLINE_CONG", e);
        }
    }

    /**
     * Reads the user attribute named by languageAttribute and uses its value as the key into
     * messages, so an attribute value of fr selects messages.fr. A null attribute gives null,
     * while a language missing from messages throws.
     */
    private String getLocalizedText(String languageAttribute, JSONObject messages) throws JSONException {
        String lang = ApxController.getInstance().getUserInfoValue(languageAttribute);
        return lang == null ? null : messages.getString(lang);
    }

    public String getActivityName() {
        return activityName;
    }

    public String getAnimationType() {
        return animationType;
    }

    public String getViewId() {
        return viewId;
    }

    public String getPosition() {
        return position;
    }

    /**
     * A successful lookup overwrites the stored text, so the localized string is also what later
     * calls fall back to. If the lookup throws, the error is logged and reported as GET_LCL_MSG,
     * and the current text is returned.
     */
    public String getText()  {
        if (localizationEnabled && localizedMessages != null) {
            try {
                String localized = getLocalizedText(languageAttribute, localizedMessages);
                if (localized != null) {
                    text = localized;
                }
            } catch (JSONException e) {
                DebugLog.error(UIConfig.class.getSimpleName(), "Unable to get localized message", e);
                ApxController.getInstance().reportError("GET_LCL_MSG", e);
            }
        }

        return text;
    }

    public boolean isCornersEnabled() {
        return this.cornersEnabled;
    }

    public  double getCornerWidth() {
        return this.cornerWidth;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public String getTextSize() {
        return this.textSize;
    }

    public String getTextStyle() {
        return this.textStyle;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public boolean isAnimationEnabled() {
        return this.animationEnabled;
    }

    public int getAnimationDuration() {
        return this.animationDuration;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public double getOpacity() {
        return this.opacity;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    public String getCoachMarkType() {
        return this.coachMarkType;
    }

    public boolean isDismissOutsideTouch() {
        return dismissOutsideTouch;
    }

    public boolean isTextConfigPresent() {
        return textConfigPresent;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isDynamicViewIdEnabled() {
        return dynamicViewIdEnabled;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDynamicViewId() {
        return dynamicViewId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isRippleEnabled() {
        return rippleEnabled;
    }

    public boolean isArrowEnabled() {
        return arrowEnabled;
    }

    public String getArrowColor() {
        return arrowColor;
    }

    public int getArrowStrokeWidth() {
        return arrowStrokeWidth;
    }

    public Bounds getMarginConfig() {
        return marginConfig;
    }

    public Bounds getPaddingConfig() {
        return paddingConfig;
    }

    /**
     * Returns a fresh empty list when no buttons were configured, so callers can iterate without a
     * null check; otherwise the stored list itself is returned.
     */
    public ArrayList<ButtonConfig> getButtons() {
        return buttons == null ? new ArrayList<ButtonConfig>() : buttons;
    }

    /**
     * Builds one ButtonConfig per array entry, in order. A non-object entry throws, so the
     * assignment in parseConfig is skipped and the buttons field keeps its previous value.
     */
    private ArrayList<ButtonConfig> parseButtons(JSONArray buttonsConfig) throws JSONException {
        ArrayList<ButtonConfig> buttons = null;

        if (buttonsConfig != null) {
            buttons = new ArrayList<>();
            for (int i=0; i<buttonsConfig.length(); i++) {
                ButtonConfig btn = new ButtonConfig();
                btn.parse(buttonsConfig.getJSONObject(i));
                buttons.add(btn);
            }
        }

        return buttons;
    }

}
