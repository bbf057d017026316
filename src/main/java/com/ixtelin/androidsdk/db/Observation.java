package com.ixtelin.androidsdk.db;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observations which are identified as incidents are defined in this Observation class
 */

public class Observation{
    private String incidentType;
    private JSONObject details;
    private long time;
    private String absoluteTime;
    private static int incidentCounter = 0;
    /**
     * The offset is read once, at construction.
     */
    private double timeScale = ApxController.getInstance().getTimeOffset();
    /**
     * The counter is static, so it is shared by all instances and never reset. Ids read as the
     * session id plus a running number, for example "<sessionId>-0", then "<sessionId>-1".
     */
    private String incidentId = ApxController.getInstance().getSessionData().getSessionId() + "-" + incidentCounter++;
    /**
     * Instantiate a observation with the following parameters
     *
     * @param type type of observation
     * @param details other parameters include additional information of relevant metrics
     */
    public Observation(String type, HashMap<String, Object> details, long time, String absoluteTime) {
        this.incidentType = type;
        this.details = new JSONObject(details);
        this.time = time;
        this.absoluteTime = absoluteTime;
    }

    /**
     * Converts current observation to JsonObject
     *
     * @return the observation as a json object
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("incident_type", incidentType);
            obj.put("incident_id", incidentId);
            // Example: time 5 with a time offset of 1000.0 is written as 5000.0.
            obj.put("time_of_occurrence", time * timeScale);
            obj.put("absolute_time_of_occurrence", absoluteTime);
            // The key is new, so accumulate stores details as a plain value. A JSONException is
            // only logged, and the object built so far is returned.
            obj.accumulate("incident_specific_details", details);
        } catch (JSONException e) {
            DebugLog.debug("ApxObservationInfo", "", e);
        }
        return obj;
    }

    /**
     * Converts current observation to JsonString which uses toJson to convert the observation to json and again converts to JsonString
     *
     * @return json string of the observation
     */
    public String toJsonString() {
        JSONObject json = toJson();
        return json.toString();
    }
}
