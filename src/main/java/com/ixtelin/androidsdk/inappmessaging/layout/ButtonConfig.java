/*
 * Fills one button's fields from its JSON, applying defaults, and hands nested objects to the
 * TextConfig, ActionConfig and Bounds parsers. The getters return those same nested instances.
 * parse changes the object in place.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.graphics.Color;

import com.ixtelin.androidsdk.config2.Bounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of buttons_config. text_config is required; the other keys are optional. A missing
 * or unreadable bg_color gives a transparent background, a missing button_type "neutral".
 */
public class ButtonConfig {

    private String id;
    private String buttonType;
    private int backgroundColor = Color.TRANSPARENT;
    private TextConfig textConfig = new TextConfig();
    private ActionConfig actionConfig = new ActionConfig();
    private Bounds marginConfig = new Bounds();
    private Bounds paddingConfig = new Bounds();

    public void parse(JSONObject config) throws JSONException {
        // A missing id gives an empty string, which ButtonsLayout treats as no tag.
        id = config.optString("id");
        buttonType = config.optString("button_type", "neutral");
        // The null fallback tells a missing colour apart from a present one, so only a given
        // string is parsed.
        String bgColor = config.optString("bg_color", null);
        if (bgColor != null) {
            try {
                backgroundColor = Color.parseColor(bgColor);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                backgroundColor = Color.TRANSPARENT;
            }
        }
        // A missing text_config throws JSONException and ends the parse, leaving the fields above
        // already set.
        textConfig.parse(config.getJSONObject("text_config"));
        // These keys are optional, so the nested parsers receive null when a key is absent.
        actionConfig.parse(config.optJSONObject("action_config"));
        marginConfig.parse(config.optJSONObject("margin_config"));
        paddingConfig.parse(config.optJSONObject("padding_config"));
    }

    public String getId() {
        return id;
    }

    public String getButtonType() {
        return buttonType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    public ActionConfig getActionConfig() {
        return actionConfig;
    }

    public Bounds getMarginConfig() {
        return marginConfig;
    }

    public Bounds getPaddingConfig() {
        return paddingConfig;
    }
}
