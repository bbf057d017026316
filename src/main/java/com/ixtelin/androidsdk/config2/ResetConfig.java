/*
 * Reads a reset rule from a JSON config: an enable flag, a target activity, an event type and a
 * nested details object that the base class parses in turn. A missing or mistyped key is logged
 * and reported as RESET_CONF_INIT.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetConfig extends Details{

    String activity;
    JSONObject details;
    boolean enabled = false;
    String eventType;

    @Override
    public void parse(JSONObject config) {
        try {
            enabled = config.getBoolean("enable");
            activity = config.getString("activity");
            eventType = config.getString("event_type");
            details = config.getJSONObject("details");
            // Reached only if all four keys above were read.
            super.parse(details);
        } catch (JSONException e) {
            DebugLog.debug(ResetConfig.class.getSimpleName() , "", e);
            ApxController.getInstance().reportError("RESET_CONF_INIT", e);
        }
    }

    public String getActivity() {
        return activity;
    }

    String getEventType() {
        return eventType;
    }

}
