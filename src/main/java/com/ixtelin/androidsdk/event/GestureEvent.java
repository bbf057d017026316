/*
 * Records one touch gesture, including its start point, at most two moved points and its end
 * point, together with the event type, direction and view details, and serializes them to JSON.
 * setStartPoint should precede setEndPoint, because it resets endTime to the start time.
 * toJsonObject can be called at any stage and emits whatever has been recorded. All timestamps are
 * multiplied by the controller's time offset only when the JSON is built.
 */
package com.ixtelin.androidsdk.event;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents entity details of the gesture.
 * <p/>
 * Provides methods to record touch points and transform them as json.
 */
public class GestureEvent {

    private String eventType = "multi-touch";
    private java.lang.String direction;
    private java.lang.String view;
    private java.lang.String viewText;
    private int viewId;
    private boolean multiTouch = false;
    private long startTime = 0;
    private long endTime = 0;
    private int windowPosition = 0;

    private class TouchPoint {
        private float x, y;
        private long timestamp;

        TouchPoint(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("x", x);
                json.put("y", y);
                // The offset is read each time JSON is built, so the same point can serialize
                // differently if the offset changes.
                json.put("timestamp", timestamp * sdk.getTimeOffset());
            } catch (JSONException e) {
                DebugLog.debug("ApxEvent", "", e);
            }
            return json;
        }
    }

    /**
     * Holds only the first and last point of a phase; points in between are discarded.
     */
    private class TouchPhases {
        public TouchPoint began, ended;
    }

    private TouchPhases endpoints = new TouchPhases();
    private TouchPhases movedPoints = new TouchPhases();

    private ApxController sdk = ApxController.getInstance();

    public String getEventType() {
        return eventType;
    }

    public void setEventTypeAndDirection(String eventType, String direction) {
        this.eventType = eventType;
        this.direction = direction;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getView() {
        return view;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setViewText(String t) {
        viewText = t;
    }

    public String getViewText() {
        return viewText;
    }

    public void setStartPoint(float x, float y, long time) {
        startTime = time;
        endTime = time; // End time defaults to the start time until an end point is set
        TouchPoint p = new TouchPoint(x, y, time);
        endpoints.began = p;
    }

    /**
     * The first moved point becomes began, and each later one replaces ended. For moves at (1,1),
     * (2,2) and (3,3), began is (1,1) and ended is (3,3).
     */
    public void addMovedPoint(float x, float y, long time) {
        TouchPoint p = new TouchPoint(x, y, time);
        if (movedPoints.began == null) {
            movedPoints.began = p;
        } else {
            movedPoints.ended = p;
        }
    }

    public void setEndPoint(float x, float y, long time) {
        endTime = time;
        TouchPoint p = new TouchPoint(x, y, time);
        endpoints.ended = p;
    }

    public long getStartTime() {
        return startTime;
    }

    public JSONObject toJson() {
        return toJsonObject();
    }

    private JSONArray beganArray(TouchPhases data) {
        JSONArray beganArray = new JSONArray();
        if (data.began != null) {
            beganArray.put(data.began.toJson());
        }
        return beganArray;
    }

    /**
     * Returns null when no move was recorded, while the other phase arrays come back empty. With
     * one move it holds one point, and with more it holds the first and the latest.
     */
    private JSONArray movedArray(TouchPhases data) {
        JSONArray movedArray;
        if (data.began == null) {
            movedArray = null;
        } else {
            movedArray = beganArray(data);
            if (data.ended != null) {
                movedArray.put(data.ended.toJson());
            }
        }
        return movedArray;
    }

    private JSONArray endedArray(TouchPhases data) {
        JSONArray endedArray = new JSONArray();
        if (data.ended != null) {
            endedArray.put(data.ended.toJson());
        }
        return endedArray;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", eventType);
            json.put("direction", direction);
            // A null view is written as "unknown". A null direction, view text or moved array is
            // left out, because org.json drops keys that are put with null.
            json.put("event_view", (view == null ? "unknown" : view));
            json.put("event_view_text", viewText);
            json.put("event_view_id", viewId);
            json.put("is_multi_touch", multiTouch);
            json.put("start_time", startTime * sdk.getTimeOffset());

            json.put("began", beganArray(endpoints));
            json.put("moved", movedArray(movedPoints));
            json.put("ended", endedArray(endpoints));
            // Without a call to setEndPoint this equals start_time and the ended array is empty.
            json.put("end_time", endTime * sdk.getTimeOffset());
            json.put("window_position", windowPosition);
        } catch (Exception e) {
            DebugLog.debug("ApxEvent", "", e);
        }

        return json;
    }

    /**
     * Requires a prior setStartPoint, since began is read without a null check; the int cast
     * truncates the coordinates toward zero.
     */
    public int[] getStartPosition() {
        return new int[]{(int) endpoints.began.x, (int) endpoints.began.y};
    }

}
