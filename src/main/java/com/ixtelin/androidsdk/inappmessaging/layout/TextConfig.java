/*
 * Holds the text styling read from one JSON object: font family, size, style, text, color, margin
 * and padding, with field defaults that stand until parse runs.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.graphics.Color;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.Bounds;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TextConfig {

    private String fontFamily = "regular";
    private int size = 16;
    private String style = "bold";
    private int color = Color.BLACK;
    private String text;
    private Bounds margin = new Bounds();
    private Bounds padding = new Bounds();

    /**
     * font_family, size, style and text are required and throw if missing. A color that fails to
     * parse is reported and leaves the previous color, black by default. Margin and padding come
     * from optional objects.
     */
    public void parse(JSONObject json) throws JSONException {
        fontFamily = json.getString("font_family");
        size = json.getInt("size");
        style = json.getString("style");
        text = json.getString("text");
        try {
            color = Color.parseColor(json.getString("color"));
        } catch (Exception e) {
            DebugLog.warn("TextConfig", e.getLocalizedMessage());
            DebugLog.debug("TextConfig", "", e);
            ApxController.getInstance().reportError("TXT_CNF_INIT", e);
        }
        margin.parse(json.optJSONObject("margin_config"));
        padding.parse(json.optJSONObject("padding_config"));
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getSize() {
        return size;
    }

    public String getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public Bounds getMargin() {
        return margin;
    }

    public Bounds getPadding() {
        return padding;
    }

}
