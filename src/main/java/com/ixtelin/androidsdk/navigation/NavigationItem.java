/*
 * Holds one navigation event and serializes it to JSON, scaling its times by the controller's time
 * offset captured when the item is built.
 */
package com.ixtelin.androidsdk.navigation;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationItem {

    /**
     * The timestamp is stored but not written by toJson; duration defaults to -1, which toJson
     * still scales.
     */
    private long timestamp= -1l;
    private String navigationId = null;
    private long transitionTime = 0l;
    private long duration = -1l;
    private String name = null;
    private double timeScale = 0;

    public NavigationItem(String navigationId, long transitionTime) {
        timeScale = ApxController.getInstance().getTimeOffset();
        this.navigationId = navigationId;
        this.transitionTime = transitionTime;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void setDuration(long duration){
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJson() {
        JSONObject navJsonObj = new JSONObject();
        try {
            // A null id or name is replaced by unknown in the field itself, so later calls see the
            // substituted value.
            navigationId = (navigationId != null) ? navigationId : "unknown";
            navJsonObj.put("navigation_id", navigationId);

            name = (name != null) ? name : "unknown";
            navJsonObj.put("name", name);

            // Times are multiplied by the offset read at construction, for example 250 with an
            // offset of 0.1 yields 25.0.
            navJsonObj.put("transition_time", transitionTime*timeScale);
            navJsonObj.put("duration", duration*timeScale);

        } catch (JSONException e) {
            DebugLog.debug("ApxNavigationItem", "", e);
        }
        return navJsonObj;
    }


    public void setTransitionTime(long transitionTime) {
        this.transitionTime = transitionTime;
    }
}
