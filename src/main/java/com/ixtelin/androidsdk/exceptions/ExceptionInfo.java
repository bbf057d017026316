/*
 * Holds one recorded exception as a name and a stack-trace string, and renders them as a two-key
 * JSON object for the upload batch.
 */
package com.ixtelin.androidsdk.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionInfo {

    private String name;
    private String stacktrace;

    void populate(String name, String stacktrace) {
        this.name = name;
        this.stacktrace = stacktrace;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("stacktrace", stacktrace);
        } catch (JSONException e) {
            // A JSONException is logged, and the object is returned with whatever keys were set.
            e.printStackTrace();
        }
        return object;
    }

}
