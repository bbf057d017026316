/*
 * Holds the window attributes of an in-app layout, read from JSON by parse. The dialog uses them
 * for gravity, dimming, background color, outside-touch dismissal and animation.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.graphics.Color;

import com.ixtelin.androidsdk.config2.Bounds;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowConfig {

    private String position, animation, background, buttonsLayout, bgColor;

    private float dimAmount;

    private boolean dismissOutsideTouch, fullWidth, noTitleBar;

    private Bounds margin = new Bounds();

    private RoundedStyle borders;

    public WindowConfig() {
    }

    /**
     * position, animation, background and bg_color are required. The booleans default to false
     * when absent, and a missing dim_amount gives NaN from optDouble. borders is only built when
     * its object is present and stays null otherwise. buttons_layout defaults to separated.
     */
    public void parse(JSONObject jsonWindow) throws JSONException {
        position = jsonWindow.getString("position");
        animation = jsonWindow.getString("animation");
        background = jsonWindow.getString("background");
        bgColor = jsonWindow.getString("bg_color");
        dismissOutsideTouch = jsonWindow.optBoolean("dismiss_outside_touch");
        fullWidth = jsonWindow.optBoolean("full_width");
        noTitleBar = jsonWindow.optBoolean("no_title_bar");
        dimAmount = (float) jsonWindow.optDouble("dim_amount");
        JSONObject bordersStyleObj = jsonWindow.optJSONObject("borders");
        if (null != bordersStyleObj) {
            borders = new RoundedStyle();
            borders.parse(bordersStyleObj);
        }
        margin.parse(jsonWindow.optJSONObject("margin_config"));
        buttonsLayout = jsonWindow.optString("buttons_layout", "separated"); //default value
    }

    public String getPosition() {
        return position;
    }

    public String getAnimation() {
        return animation;
    }

    public String getBackground() {
        return background;
    }

    public boolean isDismissOutsideTouch() {
        return dismissOutsideTouch;
    }

    /**
     * Parses the stored color string on each call, falling back to white when it isn't a valid
     * color.
     */
    public int getBgColor() {
        try {
            return Color.parseColor(bgColor);
        } catch (IllegalArgumentException e) {
            return Color.parseColor("#ffffff");
        }
    }

    public boolean isNoTitleBar() {
        return noTitleBar;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public Bounds getMargin() {
        return margin;
    }

    public String getButtonsLayout() {
        return buttonsLayout;
    }

    public RoundedStyle getBorders() {
        return borders;
    }
}
