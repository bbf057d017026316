/*
 * Parses one targeting condition from JSON: the trigger event, the event details it must match, a
 * count rule, lower and upper time bounds, plus an optional combine operator, score and sequence.
 * parse reads the nested objects first and the plain keys after, so a missing required key stops
 * it midway, logs and reports the error, and returns false with the fields read so far kept. The
 * getters expose the parsed parts to the code that evaluates the condition.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Condition2 {

    String eventType;

    String activity;

    private Trigger trigger;

    private Details details;

    private CountConfig countConfig;

    private TimeBounds timeBounds;

    String combineOperator;

    double score;

    int sequence;

    /**
     * Defaults used when the optional keys are absent: combine with AND, score 0 and sequence -1.
     */
    public Condition2() {
        this.trigger = new Trigger();
        this.details = new Details();
        this.countConfig = new CountConfig();
        this.timeBounds = new TimeBounds();
        this.combineOperator = "AND";
        this.score = 0;
        this.sequence = -1;
    }

    public boolean parse(JSONObject conditionObj) {
        boolean success = true;
        try {
            trigger.parse(conditionObj.getJSONObject("trigger"));
            details.parse(conditionObj.getJSONObject("details"));
            countConfig.parse(conditionObj.getJSONObject("count_config"));
            timeBounds.parse(conditionObj.getJSONObject("time_bounds"));
            eventType = conditionObj.getString("event_type");
            activity = conditionObj.getString("activity");
            // These keys are optional, so an absent key keeps the current value instead of failing
            // the whole condition.
            combineOperator = conditionObj.optString("combine_operator", combineOperator);
            score = conditionObj.optDouble("score", score);
            sequence = conditionObj.optInt("sequence", sequence);
        } catch (JSONException e) {
            success = false;
            DebugLog.debug("Condition", "", e);
            ApxController.getInstance().reportError("CON_PARSE", e);
        }
        return success;
    }
    public TimeBounds getTimeBounds() {
        return timeBounds;
    }

    public String getDetailsName() {
        return details.name;
    }

    public JSONObject getDetailsInfo() {
        return details.additionalInfo;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public int getCount() {
        return countConfig.count;
    }

    public String getOperator() {
        return countConfig.operator;
    }

    /**
     * The event that starts the condition, with its own details and time bounds; its parse throws
     * on any missing key instead of catching it, so Condition2.parse handles the failure.
     */
    class Trigger {

        String eventType;

        String activity;

        Details details;

        TimeBounds timeBounds;

        double threshold;

        Trigger() {
            details = new Details();
            timeBounds = new TimeBounds();
        }

        public void parse(JSONObject triggerObj) throws JSONException {
            eventType = triggerObj.getString("event_type");
            activity = triggerObj.getString("activity");
            details.parse(triggerObj.getJSONObject("details"));
            timeBounds.parse(triggerObj.getJSONObject("time_bounds"));
        }

        JSONObject getDetailsInfo() {
            return details.additionalInfo;
        }

        String getDetailsName() {
            return details.name;
        }
    }

    /**
     * Time range read from the lower and upper keys, both required and read as doubles.
     */
    class TimeBounds {

        double lower;

        double upper;

        public void parse(JSONObject jsonObject) throws JSONException {
            lower = jsonObject.getDouble("lower");
            upper = jsonObject.getDouble("upper");
        }
    }

    private class CountConfig {

        /**
         * GT -> Greater than
         * LT -> Less Than
         * GTE -> Greater than or equal to
         * LTE -> Less than or equal to
         */
        private String operator;

        private int count;

        /**
         * Converts the configured code to a comparison symbol: EQ to =, LT to <, LTE to <=, GT to
         * >, GTE to >=; any other code, including a different letter case, falls back to >, so
         * "NEQ" with count 3 means more than 3.
         */
        void parse(JSONObject countConfigObj) throws JSONException {
            // count is read before operator, so a missing operator key still leaves count updated.
            count = countConfigObj.getInt("count");
            String operatorFromConfig = countConfigObj.getString("operator");

            if ("EQ".equals(operatorFromConfig)) {
                operator = "=";
            } else if ("LT".equals(operatorFromConfig)) {
                operator = "<";
            } else if ("LTE".equals(operatorFromConfig)) {
                operator = "<=";
            } else if ("GT".equals(operatorFromConfig)) {
                operator = ">";
            } else if ("GTE".equals(operatorFromConfig)) {
                operator = ">=";
            } else {
                operator = ">";
            }
        }
    }
}
