/*
 * Parses an audience rule from JSON: the audience type string plus user and session attribute
 * objects nested under attributes, all of them required. A parse failure marks the rule invalid
 * and reports USR_GRP_INIT; fields read before the failure keep their values and the rest stay
 * null.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

class UserGroupingConfig {

    public final String audienceTypeKey = "audience_type";
    public final String attributesKey = "attributes";
    public final String userKey = "user";
    public final String sessionKey = "session";

    private String audienceType;
    private JSONObject userAttributes;
    private JSONObject sessionAttributes;
    /**
     * Starts true and is cleared only by a failed parse, so an instance that was never parsed
     * counts as valid.
     */
    private boolean valid = true;

    UserGroupingConfig() {
    }

    public void parse(JSONObject ugConfig) {
        try {
            audienceType = ugConfig.getString(audienceTypeKey);

            JSONObject obj = ugConfig.getJSONObject(attributesKey);
            userAttributes = obj.getJSONObject(userKey);
            sessionAttributes = obj.getJSONObject(sessionKey);

        } catch (JSONException e) {
            this.valid = false;
            DebugLog.debug(UserGroupingConfig.class.getSimpleName(), "", e);
            ApxController.getInstance().reportError("USR_GRP_INIT", e);
        }
    }

    public String getAudienceType() {
        return audienceType;
    }

    public JSONObject getUserAttributes() {
        return userAttributes;
    }

    public JSONObject getSessionAttributes() {
        return sessionAttributes;
    }

    public boolean isValid() {
        return valid;
    }
}
