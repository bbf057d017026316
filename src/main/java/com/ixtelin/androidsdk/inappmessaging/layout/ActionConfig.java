/*
 * Holds one click action read from JSON for `ActionClickListener`: the action name, an activity
 * class name, an optional deep link and an optional array of extras. `parse` fills the fields and
 * sets `parsed`. A null object leaves `parsed` false, which makes the listener ignore taps.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionConfig {
    private String action;
    private String activity;
    private org.json.JSONArray additionalInfo;
    private boolean parsed = false;
    private String uri;
    private String intentAction;

    /**
     * "action" and "activity" are required, and if a "deep_link" is present it needs both "uri"
     * and "intent_action". A missing key throws before `parsed` is set, so the config stays
     * unparsed even if some fields were already assigned.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            action = jsonObject.getString("action");
            activity = jsonObject.getString("activity");

            if(jsonObject.has("deep_link")) {
                JSONObject deepLink = jsonObject.getJSONObject("deep_link");
                uri = deepLink.getString("uri");
                intentAction = deepLink.getString("intent_action");
            }

            // `optJSONArray` yields null when the key is absent or not an array; the listener
            // checks for null before reading extras.
            additionalInfo = jsonObject.optJSONArray("additional_info");

            parsed = true;
        }
    }

    public String getAction() {
        return action;
    }

    public String getActivity() {
        return activity;
    }

    public org.json.JSONArray getAdditionalInfo() {
        return additionalInfo;
    }

    public boolean isParsed() {
        return parsed;
    }

    public String getUri() {
        return uri;
    }

    public String getIntentAction() {
        return intentAction;
    }
}
