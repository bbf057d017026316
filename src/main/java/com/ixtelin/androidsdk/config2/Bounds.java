/*
 * Reads a rectangle's top, left, bottom and right edges from JSON and exposes them through
 * getters, with isLoaded telling whether parse finished.
 */
package com.ixtelin.androidsdk.config2;

import org.json.JSONException;
import org.json.JSONObject;

public class Bounds {

    private double top;

    private double left;

    private double bottom;

    private double right;

    private boolean loaded;

    public Bounds() {
        loaded = false;
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            top = jsonObject.getDouble("top");
            left = jsonObject.getDouble("left");
            bottom = jsonObject.getDouble("bottom");
            right = jsonObject.getDouble("right");
            // Set only after all four edges are read, so a null object or a missing key leaves
            // loaded false, though edges read before the failure are already overwritten.
            loaded = true;
        }
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
