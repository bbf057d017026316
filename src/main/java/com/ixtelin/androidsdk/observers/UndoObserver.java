/*
 * Reports an undo pattern when a UI change of type 4 arrives within a configured time. configure
 * reads a JSON setup: it subscribes this object to touch and UI events when the observations list
 * names UndoObserver, then reads the detection time. onUiChanged reads the session duration and
 * current activity on the calling thread, then performs the time check and dispatch on AsyncTask's
 * executor. Until configure succeeds, detectionTime stays 0, so a report needs sessionTime below
 * the session duration.
 */
package com.ixtelin.androidsdk.observers;

import android.os.AsyncTask;
import android.view.MotionEvent;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.gesture.EventListener;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UndoObserver implements EventListener {

    private ApxController sdk = ApxController.getInstance();

    private int undoCount = 1;
    private int detectionTime;

    public UndoObserver() {
        super();
        detectionTime = 0;
    }

    public void configure(JSONObject args) {
        try {
            JSONArray observations = args.getJSONArray("observations");
            // The whole array is matched as JSON text, so any entry containing the substring
            // enables registration.
            if (observations.toString().contains("UndoObserver")) {
                sdk.addTouchEvent(this);
            }
            // If either key is missing, the JSONException is logged and detectionTime keeps its
            // previous value. Registration may already have happened by then.
            JSONObject params = args.getJSONObject("observation_params");
            detectionTime = params.getInt("undo_pattern_detection_time");
        } catch (JSONException e) {
            DebugLog.debug("ApxUndoObserver", "", e);
        }

    }

    @Override
    public void onMotionEvent(long sessionTime, MotionEvent event) {
    }

    @Override
    public void onUiChanged(final long sessionTime, final int type) {
        // These values are captured before the hand-off, so the background check sees them as they
        // were at the UI change.
        final long session = sdk.getSessionDuration();
        final String currentActivity = sdk.getCurrentActivityName();
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if ( type == 4) {
                            // Example: sessionTime 5000, session duration 4200 and detection time
                            // 1000 give 800, which is below 1000, so an undo is reported.
                            if ((sessionTime - session) < detectionTime)
                                reportUndo(currentActivity, sessionTime);
                        }
                    }
                });
    }

    private void reportUndo(String currentActivity, long timestamp) {

        HashMap<String, Object> trait = new HashMap<>();
        trait.put("current_activity", currentActivity);

        TimeHelper timeUtil = TimeHelper.getInstance();

        Observation observation = new Observation("UndoObserver", trait, timestamp, timeUtil.formatDate(new Date()));

        DebugLog.debug("ApxUndoObserver", observation.toJsonString());

        sdk.dispatchEvent("UndoObserver", observation);
    }
}
