/*
 * Measures how soon the UI changes after an event by summing view tags from the current window on
 * each run; a change in the sum since the last run records the session time as the latest
 * response. Once the threshold window after lastEventStart has passed, the event is evaluated
 * once: the response time minus the event start is handed to a new thread that reports a slow
 * response above slowThreshold, a not-interactable event at exactly zero, and records a metric
 * sample when positive. lastEventStart, thresholdMillis and slowThreshold are public fields set by
 * the caller. reset evaluates an event still inside its window with reporting turned off, then
 * clears the timing and hash state.
 */
package com.ixtelin.androidsdk.monitor;

import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.Window;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.metrics.system.ViewTagSummer;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;

import java.util.Date;
import java.util.HashMap;

public class ResponsivenessMonitor extends SuperMonitor
{

    /**
     * Field initializers copy active and lastEventStart when the check is created, so a later
     * reset or new event does not change what it reports.
     */
    private class ResponseCheck implements Runnable {

        private Long elapsed;

        private final boolean reportable = active;

        private final long eventStart = lastEventStart;

        ResponseCheck(Long elapsed)
        {
            this.elapsed = elapsed;
        }

        @Override
        public void run() {

            try
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            }
            catch (Exception ex)
            {
                DebugLog.debug("ResponsivenessMonitor", "", ex);

            }

            if (reportable)
            {
                // With slowThreshold 500, an elapsed 800 is reported as slow; a negative elapsed,
                // from a response recorded before the event, is neither reported nor recorded.
                if (elapsed > slowThreshold)
                {
                    reportSlowResponse("SlowResponsivenessError", elapsed, eventStart);
                }
                else if (elapsed == 0)
                {
                    elapsed = 0L;
                    reportEventTime("NotInteractableError", eventStart);
                }
            }

            // Runs whether or not reporting is on; only positive times become samples.
            recordResponseTime(elapsed, eventStart);

        }

    }


    private ApxController controller = ApxController.getInstance();

    /**
     * API levels 18 to 25 sum tags across windows; other levels sum from the current activity's
     * decor view.
     */
    private boolean legacyHashing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);

    public Long lastEventStart = 0L;

    public Long lastResponseTime = 0L;

    private ViewTagSummer hashCalculator = new ViewTagSummer();

    public Long thresholdMillis = 0L;

    public long slowThreshold = 0L;

    /**
     * Turned off only during reset so checks created there record but do not report.
     */
    private boolean active = true;

    /**
     * Starts at -1 so it differs from any initial event start, including 0.
     */
    private long evaluatedEventStart = -1L;

    private int currentHash = 0;

    public int previousHash = 0;

    @Override
    public void run()
    {

        try {
            // A zero sum means no hash was obtained, so the run ends without touching
            // previousHash.
            currentHash = computeHash();

            if (currentHash == 0)
            {
                return;
            }

        }
        catch (Exception ex)
        {
            DebugLog.error("ResponsivenessMonitor", "Unable to get current hash: ", ex);

            return;
        }

        if (currentHash != previousHash)
        {
            // Each run that sees a different sum moves the response time forward, so the last
            // change before evaluation wins.
            lastResponseTime = controller.getSessionTime();
        }


        // Once the threshold window after the event has passed, the result is evaluated and
        // reported once for that event.
        if (!withinThreshold() && lastEventStart != evaluatedEventStart)
        {
            // Marked before evaluating so later runs skip this same event.
            evaluatedEventStart = lastEventStart;

            checkResponse();

            reportEventResponsiveness();

        }

        // Only reached with a non-zero hash, so the comparison always uses the last good sum.
        previousHash = currentHash;

    }

    /**
     * Also stores the sum in currentHash; when the window or decor view is null, the previous
     * value is returned unchanged.
     */
    public int computeHash()
    {

        try
        {
            if (legacyHashing)
            {
                currentHash = hashCalculator.sumWindowTags();

            }
            else
            {
                Window window = controller.getActivityInfo().getWindow();

                if (window != null)
                {
                    View decorView = window.peekDecorView();

                    if (decorView != null)
                    {
                        currentHash = hashCalculator.sumViewTags(decorView);
                    }
                    else{
                        DebugLog.warn("ResponsivenessMonitor", "Decor View was NULL");
                    }
                }
                else{
                    DebugLog.warn("ResponsivenessMonitor", "Window was NULL");
                }

            }

        }
        catch (Exception ex)
        {

            DebugLog.debug("ResponsivenessMonitor", "", ex);

            currentHash = 0;

        }

        return currentHash;
    }


    /**
     * Reporting is switched off while flushing an event whose window is still open, then restored
     * before the state is cleared.
     */
    public void reset()
    {
        active = false;

        if (withinThreshold()){
            checkResponse();
            reportEventResponsiveness();
        }

        active = true;
        lastEventStart = 0L;
        lastResponseTime = 0L;
        currentHash = 0;
        previousHash = 0;
    }

    private boolean withinThreshold()
    {
        // Event at 1000, session time 1200, threshold 300: 200 < 300, so still within the window.
        return ((controller.getSessionTime() - lastEventStart) < thresholdMillis);
    }

    private void reportEventResponsiveness()
    {
        controller.logCustomMessage("EventResponsiveness");
    }

    private void checkResponse()
    {
        // For example, response at 1450 after an event at 1000 gives 450.
        Long time = (lastResponseTime - lastEventStart);

        Runnable r = new ResponseCheck(time);

        // Each evaluation runs on its own new thread, where ResponseCheck lowers its priority.
        new Thread(r).start();

    }

    private void recordResponseTime(Long time, long eventStart)
    {
        DebugLog.debug("ResponsivenessMonitor","=> Response Time" + time + " ticks");

        if (time > 0)
        {

            MetricSample sample = new MetricSample(CapabilityConfig.MetricType.EVENT_RESPONSIVENESS, time, eventStart);

            controller.addSample(eventStart, sample);

        }
    }

    private void reportSlowResponse(String eventName, long duration, long timeTag)
    {

        double timeOffset = controller.getTimeOffset();

        HashMap<String, Object> extras = new HashMap<>();

        // Both values are multiplied by the time offset: duration 800 with offset 0.5 gives 400.0.
        extras.put("response_time_duration", duration * timeOffset);

        extras.put("event_time", timeTag * timeOffset);

        sendObservation(extras, eventName, timeTag);

    }

    private void reportEventTime(String eventName, long timeTag)
    {

        HashMap<String, Object> extras = new HashMap<>();

        extras.put("event_time", timeTag * controller.getTimeOffset());

        sendObservation(extras, eventName, timeTag);
    }

    private void sendObservation(HashMap<String, Object> extras, String eventName, long timeTag)
    {

        String timestamp = TimeHelper.getInstance().formatDate(new Date());

        // The event start is the observation's time tag, paired with the current wall-clock
        // timestamp.
        Observation observation = new Observation(eventName, extras, timeTag, timestamp);

        DebugLog.debug("ResponsivenessMonitor", "**Reporting Observation: " + observation.toJsonString());

        controller.dispatchEvent(timeTag, eventName, observation);
    }

}
