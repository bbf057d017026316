/*
 * Holds corner radius and stroke settings for a rounded background, read from JSON with defaults
 * of radius 0, width 0 and a white stroke.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundedStyle {
    float radius;
    int strokeWidth;
    String strokeColor;

    /**
     * The object must be non-null since every field is read from it; absent keys take the
     * defaults.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        radius = (float) jsonObject.optDouble("radius", 0);
        strokeColor = jsonObject.optString("stroke_color", "#ffffff");
        strokeWidth = jsonObject.optInt("stroke_width", 0);
    }

    public float getRadius() {
        return radius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The stored string is parsed on every call; an unparsable value falls back to white
     * ("#ffffff") instead of throwing.
     */
    public int getColor() {
        int colorVal;
        try {
            colorVal = Color.parseColor(strokeColor);
        } catch (IllegalArgumentException iae) {
            colorVal = Color.parseColor("#ffffff");
        }
        return colorVal;
    }
}
