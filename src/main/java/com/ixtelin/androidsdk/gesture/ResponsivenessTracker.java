/*
 * Turns motion events into responsiveness and launch-time measurements that a periodic tick
 * advances. applyConfig reads thresholds, which observations are on, and the enable switch.
 * onMotionEvent starts launch measurement once and, when responsiveness is enabled, arms the
 * monitor and sets its state flag. onTick runs the monitor while that flag is set and posts the
 * launch runnable to the front of the main queue while the launch flag is set; resetFlag lets
 * other code clear either flag.
 */
package com.ixtelin.androidsdk.gesture;

import android.os.Handler;
import android.view.MotionEvent;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.LaunchTimeMonitor;
import com.ixtelin.androidsdk.observers.UndoObserver;
import com.ixtelin.androidsdk.monitor.ResponsivenessMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.timing.TickListener;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measures event responsiveness and launch time.
 * The first motion event triggers the launch time measurement.
 */
public class ResponsivenessTracker implements TickListener, EventListener {

    private UndoObserver observer;
    private Handler mainHandler;
    private boolean firstEventPending;

    private ResponsivenessMonitor responsivenessMeasure;
    private LaunchTimeMonitor launchRunnable;

    private Boolean enabled = false;
    /**
     * Defaults of 25 and 50 are replaced by config values; the listen time also becomes the launch
     * monitor's threshold on the first motion event.
     */
    private long listenTimeMs = 25, standardTimeMs = 50;

    private HashMap<String, Boolean> observationFlags;
    private ConcurrentMap<String, Boolean> stateFlags;

    public ResponsivenessTracker() {
        observer = null;
        firstEventPending = true;

        observationFlags = new HashMap<>();
        stateFlags = new ConcurrentHashMap<>();
        launchRunnable = new LaunchTimeMonitor();

        observer = new UndoObserver();
        mainHandler = ApxController.getInstance().getMainHandler();
    }

    public void applyConfig(JSONObject config) {
        if (config != null) {
            try {
                // Set before any parsing, so launch ticks start even if later keys are missing.
                stateFlags.put("LaunchTime", true);
                JSONObject params = config.getJSONObject("observation_params");
                listenTimeMs = params.getInt("responsiveness_ui_change_listen_time");
                standardTimeMs = params.getInt("responsiveness_standard_time_for_event");
                JSONArray observations = config.getJSONArray("observations");
                String observationStr = observations.toString();
                // Responsiveness is on when the observations array's text contains the name
                // anywhere.
                observationFlags.put(
                        "EventResponsiveness",
                        observationStr.contains("EventResponsiveness")
                );
                Boolean trackResponsiveness = observationFlags.get("EventResponsiveness");
                if(trackResponsiveness) {
                    responsivenessMeasure = new ResponsivenessMonitor();
                    responsivenessMeasure.thresholdMillis = listenTimeMs;
                    responsivenessMeasure.slowThreshold = standardTimeMs;
                }
                observer.configure(config);
                // Read last, so a missing earlier key leaves enabled at its previous value.
                enabled = config.getBoolean("enable");
            } catch (JSONException e) {
                DebugLog.debug("ApxEventController", "", e);
            }
        }
    }

    @Override
    public void onMotionEvent(long timeOffset, MotionEvent motionEvent) {
        // Runs once, on the first motion event, whether or not tracking is enabled.
        if(firstEventPending) {
            firstEventPending = false;
            // Launch time is the event's session offset scaled by the controller's time-offset
            // factor.
            Double launchTime = timeOffset * ApxController.getInstance().getTimeOffset();
            launchRunnable.measureLaunch(launchTime);
            launchRunnable.setThreshold(listenTimeMs);
        }
        if(!enabled || !observationFlags.get("EventResponsiveness")) {
            return;
        }
        if(!firstEventPending) {
            responsivenessMeasure.reset();
        }
        responsivenessMeasure.lastResponseTime = responsivenessMeasure.lastEventStart = timeOffset;
        responsivenessMeasure.previousHash = responsivenessMeasure.computeHash();
        stateFlags.put("EventResponsiveness", true);
    }

    @Override
    public void onUiChanged(long timeOffset, int widget) {
    }

    public void resetFlag(String key) {
        if(stateFlags.containsKey(key)) {
            stateFlags.put(key, false);
        }
    }

    private boolean isFlagSet(String key) {
        // A key that has never been put counts as unset.
        return stateFlags.containsKey(key) && stateFlags.get(key);
    }

    @Override
    public void onTick(long timeStamp) {
        if(isFlagSet("EventResponsiveness")) {
            responsivenessMeasure.run();
        }
        if(isFlagSet("LaunchTime")) {
            mainHandler.postAtFrontOfQueue(launchRunnable);
        }
    }
}
