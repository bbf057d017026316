package com.ixtelin.androidsdk.event;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a named system event and the time it occurred.
 * <p/>
 * Provides methods to add entity details as json.
 */
public class SystemEvent {

    private String name;
    private Double time;

    public SystemEvent(String name, long time) {
        this.name = name;
        // The time is scaled once, with the offset current at construction, so later offset
        // changes do not affect this event.
        this.time = time * ApxController.getInstance().getTimeOffset();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            DebugLog.debug("ApxSystemEvent", "", e);
        }
        return jsonObject;
    }
}
