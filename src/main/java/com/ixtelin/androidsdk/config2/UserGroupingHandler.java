/*
 * Decides whether the current user belongs to a configured audience. configure parses the rule and
 * resets the match state, then registers for attribute updates unless the rule is empty or
 * invalid. Incoming session attributes are checked against the session conditions; once every
 * session key has matched, the handler latches as matched and asks the controller for the
 * real-time message of its activity. isMatched combines that latch with the first-session check
 * for FTU audiences, while matchesAttributes tests a given attribute set against the user
 * conditions.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.events.AttributeListener;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserGroupingHandler implements AttributeListener {

    private UserGroupingConfig groupingConfig = new UserGroupingConfig();

    /**
     * Per-attribute match state, keyed by attribute name and seeded with false for every
     * configured key.
     */
    private HashMap<String, Boolean> userMatches = new HashMap<>();
    private HashMap<String, Boolean> sessionMatches = new HashMap<>();

    /**
     * Once true, evaluateAttributes ignores further updates until configure resets it.
     */
    private boolean matched;
    private String activityName;

    UserGroupingHandler() {}

    public void configure(JSONObject config, String activityName) {
        matched = false;
        this.activityName = activityName;
        groupingConfig.parse(config);

        // Both attribute sets present but empty means there are no conditions, so the rule matches
        // at once without listening.
        if (groupingConfig.getUserAttributes() != null && groupingConfig.getUserAttributes().length() < 1
                && groupingConfig.getSessionAttributes() != null && groupingConfig.getSessionAttributes().length() < 1) {
            matched = true;
        } else if (!groupingConfig.isValid()) {
            matched = false;
        } else {
            initMatches(userMatches, groupingConfig.getUserAttributes());
            initMatches(sessionMatches, groupingConfig.getSessionAttributes());

            // Listeners are registered only on this path, so empty or invalid rules never receive
            // attribute updates.
            registerListeners();
        }
    }

    /**
     * Removing before adding keeps a reconfigured handler from being registered twice for the same
     * channel.
     */
    private void registerListeners() {
        ApxController ctrl = ApxController.getInstance();
        ctrl.removeAttributeListener("user", this);
        ctrl.removeAttributeListener("session", this);
        ctrl.addAttributeListener("user", this);
        ctrl.addAttributeListener("session", this);
    }

    /**
     * Clears the map and seeds every key of obj with false; a null obj leaves the map untouched.
     */
    private void initMatches(HashMap<String, Boolean> matches, JSONObject obj) {
        if (obj != null) {
            matches.clear();

            Iterator<String> keys = obj.keys();

            while (keys.hasNext()) {
                matches.put(keys.next(), false);
            }
        }
    }

    @Override
    public void onUserAttributes(JSONObject attributes) {
    }

    @Override
    public void onSessionAttributes(JSONObject attributes) {
        evaluateAttributes(groupingConfig.getSessionAttributes(), attributes, sessionMatches);
    }

    /**
     * Each incoming key that has conditions gets its entry overwritten once per condition, so the
     * last condition in the array decides it. Example: conditions [EQ pro, NEQ free] against the
     * value pro give true then true, and against free give false then false. Keys without
     * conditions are ignored, and a JSON error on one key is reported and the loop moves on.
     */
    private void evaluateAttributes(JSONObject config, JSONObject appEventAttributes, HashMap<String, Boolean> matches) {
        if (!matched && appEventAttributes != null) {
            Iterator<String> keys = appEventAttributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if (config.has(key)) {
                    try {
                        JSONArray conditions = config.getJSONArray(key);
                        for (int i = 0, l = conditions.length(); i < l; i++) {
                            JSONObject condition = conditions.getJSONObject(i);
                            matches.put(key, compareValues(condition.getString("operator"), condition.getString("value"), appEventAttributes.getString(key)));
                        }
                    } catch (JSONException e) {
                        DebugLog.debug(UserGroupingHandler.class.getSimpleName(), "", e);
                        ApxController.getInstance().reportError("ON_LOG_ATTR", e);
                    }
                }
            }

            evaluateSessionMatches();
        }
    }

    private void evaluateSessionMatches() {
        // true only when every session attribute has matched
        boolean allMatched = true;
        for (String key : sessionMatches.keySet()) {
            boolean val = sessionMatches.get(key);
            if (!val) {
                allMatched = false;
                break;
            }
        }

        // An empty session map passes trivially, so the message is requested on the first non-null
        // update.
        if (allMatched) {
            matched = true;
            ApxController.getInstance().handleRealTimeMessage(activityName);
        }
    }

    /**
     * Compares as strings; any operator other than EQ or NEQ yields false.
     */
    private boolean compareValues(String operator, String expectedValue, String actualValue) {
        boolean result = false;
        switch (operator) {
            case "EQ":
                result = expectedValue.equals(actualValue);
                break;
            case "NEQ":
                result = !expectedValue.equals(actualValue);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * For FTU audiences the user must also be in the first session; an invalid rule never matches.
     */
    boolean isMatched() {
        boolean ftuMatch = true;
        if (groupingConfig.isValid() && groupingConfig.getAudienceType().equals("FTU")) {
            ftuMatch = ApxController.getInstance().getSessionData().isFirstSession;
        }

        return ftuMatch && groupingConfig.isValid() && matched;
    }


    /**
     * Passes when every configured user key is present in localAttributes and at least one of its
     * conditions holds. A missing key, or a key with no passing condition, returns false at once,
     * and a config with no keys returns true. Example: plan [EQ pro, EQ team] passes for plan
     * team.
     */
    boolean matchesAttributes(JSONObject localAttributes) {

        JSONObject appEventAttributes = groupingConfig.getUserAttributes();
        Iterator<String> keys = appEventAttributes.keys();
        if (keys.hasNext()) {
            boolean result = false;
            while(keys.hasNext()) {
                String key = keys.next();

                if (!localAttributes.has(key)) {
                    return false;
                }

                try {
                    JSONArray conditions = appEventAttributes.getJSONArray(key);
                    for (int i = 0, l = conditions.length(); i < l; i++) {
                        JSONObject condition = conditions.getJSONObject(i);
                        result = compareValues(condition.getString("operator"), condition.getString("value"), localAttributes.getString(key));
                        if (result) break;
                    }

                    if (!result) return false;
                } catch (JSONException e) {
                    DebugLog.debug(UserGroupingHandler.class.getSimpleName(), "", e);
                    ApxController.getInstance().reportError("CHCK_FOR_ATTR_SAT", e);
                }
            }

            DebugLog.debug(UserGroupingHandler.class.getSimpleName(), "compareAttributesAndGetResult: " + result);
            return result;
        }
        return true;
    }
}
