/*
 * Tracks one condition of a message in two phases through two listeners that register with the
 * controller. The trigger listener opens a time window and zeroes the count. Each matching
 * condition event inside that window adds one to the count, until the operator comparison holds.
 * The parser then records the time of that event and asks the controller to handle the message by
 * metaId. init must run first, since every other method reads condition, and clear must later
 * remove the same two key/listener pairs. Five fields (triggered, triggerTime, count, satisfied,
 * threshold) are the only per-window state, and clearState zeroes all of them together.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.events.EventListener;
import com.ixtelin.androidsdk.events.ScreenInfo;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.RuntimeUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Evaluates one {@link Condition2} of a message. The condition's trigger event opens a window of
 * time_bounds (lower..upper seconds after the trigger; an upper bound of 0 or less is open). The
 * condition's events inside that window are counted, and the condition is satisfied once the
 * count compares true with count_config. Satisfaction asks the message to check all its
 * conditions. Events are heard through the real-time registry under "event_type___name".
 */
public class CollectionParser implements EventListener {

    private Condition2 condition;
    private String metaId;
    private boolean triggered;
    private double triggerTime;
    private int count;
    private boolean satisfied;
    private double threshold;

    /**
     * A separate listener object is needed because this class is itself registered as the
     * condition listener, so trigger events must reach onTrigger by another instance; clear
     * removes this same instance.
     */
    private final EventListener triggerListener = new EventListener() {
        @Override
        public void onEvent(double value, String attrKey, ScreenInfo screenInfo,
                            HashMap<String, String> data, JSONObject appData) {
            onTrigger(value, attrKey, screenInfo, data, appData);
        }
    };

    /**
     * Clearing state before registering lets a reused parser start untriggered. Both registry keys
     * are built from the condition stored here.
     */
    public void init(Condition2 condition, String metaId) {
        this.condition = condition;
        this.metaId = metaId;
        clearState();
        ApxController sdk = ApxController.getInstance();
        sdk.addEventListener(triggerKey(), triggerListener);
        sdk.addEventListener(conditionKey(), this);
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    /**
     * The time (session seconds) at which the condition became satisfied; 0 while it is not.
     */
    public double getThreshold() {
        return threshold;
    }

    public int getSequence() {
        return condition.sequence;
    }

    public String getCombineOperator() {
        return condition.combineOperator;
    }

    public String getEventType() {
        return condition.eventType;
    }

    /**
     * Starts over. When the trigger is the screen given, it counts as triggered at once.
     */
    public void reset(ScreenInfo screenInfo) {
        clearState();
        Condition2.Trigger trigger = condition.getTrigger();
        // Only an activity_event trigger can be matched from the screen alone. triggerTime takes
        // the screen's duration, so later window checks measure from it; with a duration of 12 and
        // condition bounds 0..5, events at 12 to 17 count.
        if (screenInfo != null && "activity_event".equals(trigger.eventType)
                && screenInfo.getScreenName() != null
                && screenInfo.matchesScreenName(trigger.getDetailsName())) {
            triggered = true;
            triggerTime = screenInfo.getDuration();
        }
    }

    public void clear() {
        ApxController sdk = ApxController.getInstance();
        sdk.removeEventListener(triggerKey(), triggerListener);
        sdk.removeEventListener(conditionKey(), this);
        clearState();
    }

    private void onTrigger(double time, String name, ScreenInfo screenInfo,
                           HashMap<String, String> data, JSONObject appData) {
        Condition2.Trigger trigger = condition.getTrigger();
        // The trigger's own bounds are measured from time 0. With trigger bounds 10..0, a trigger
        // at time 4 is ignored and one at 15 opens a window.
        if (!matches(trigger.getDetailsName(), trigger.activity, trigger.getDetailsInfo(),
                name, screenInfo, data, appData)
                || !withinBounds(time, 0, trigger.timeBounds)) {
            return;
        }
        // A new trigger starts a new window.
        triggered = true;
        triggerTime = time;
        count = 0;
        // Clearing satisfied here means a condition already satisfied can be satisfied again after
        // a later trigger.
        satisfied = false;
        threshold = 0;
    }

    @Override
    public void onEvent(double time, String name, ScreenInfo screenInfo,
                        HashMap<String, String> data, JSONObject appData) {
        // Events before any trigger, or after satisfaction, are dropped, so handleRealTimeMessage
        // runs at most once per window.
        if (!triggered || satisfied) {
            return;
        }
        // Bounds are relative to triggerTime. With a trigger at 30 and bounds 2..10, an event at
        // 31 (elapsed 1) is ignored, one at 35 is counted, and one at 41 is ignored.
        if (!matches(condition.getDetailsName(), condition.activity, condition.getDetailsInfo(),
                name, screenInfo, data, appData)
                || !withinBounds(time, triggerTime, condition.getTimeBounds())) {
            return;
        }
        count++;
        // The comparison runs after every counted event, so the first count for which it is true
        // ends the window; events that fail to match leave count unchanged.
        if (RuntimeUtils.getInstance().compareWithOperator(count, condition.getCount(), condition.getOperator())) {
            satisfied = true;
            // getThreshold reports this event time until the next trigger, reset or clear.
            threshold = time;
            DebugLog.debug("CollectionParser", "Condition satisfied for: " + metaId);
            // The controller is called from inside event delivery, on the same thread that
            // delivered the event.
            ApxController.getInstance().handleRealTimeMessage(metaId);
        }
    }

    private String triggerKey() {
        Condition2.Trigger trigger = condition.getTrigger();
        // Java concatenation turns a null details name into the text "null", so the key is still
        // built and registration does not fail.
        return trigger.eventType + "___" + trigger.getDetailsName();
    }

    private String conditionKey() {
        return condition.eventType + "___" + condition.getDetailsName();
    }

    private void clearState() {
        triggered = false;
        triggerTime = 0;
        count = 0;
        satisfied = false;
        threshold = 0;
    }

    private boolean withinBounds(double time, double start, Condition2.TimeBounds bounds) {
        double elapsed = time - start;
        // Both bounds are inclusive and an upper bound of 0 or less means no limit. Elapsed 5 with
        // bounds 5..0 passes; elapsed 4 with bounds 5..10 fails.
        return elapsed >= bounds.lower && (bounds.upper <= 0 || elapsed <= bounds.upper);
    }

    /**
     * The name must be equal. An empty activity matches every screen. Each configured
     * additional_info key must be equal in the event's custom data or its JSON data.
     */
    private boolean matches(String expectedName, String activity, JSONObject expectedInfo,
                            String name, ScreenInfo screenInfo,
                            HashMap<String, String> data, JSONObject appData) {
        // A null expected name never matches, so such a trigger or condition never fires.
        if (expectedName == null || !expectedName.equals(name)) {
            return false;
        }
        if (activity != null && !activity.isEmpty()
                && (screenInfo == null || screenInfo.getScreenName() == null
                || !screenInfo.matchesScreenName(activity))) {
            return false;
        }
        if (expectedInfo != null) {
            Iterator<String> keys = expectedInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key comes from keys(), so it is present, and optString gives its value as
                // text; an expected number 5 is compared as "5".
                String expected = expectedInfo.optString(key);
                String actual = data != null ? data.get(key) : null;
                // Custom data wins. appData is read only when the key is absent from data or maps
                // to null there.
                if (actual == null && appData != null && appData.has(key)) {
                    actual = appData.optString(key);
                }
                // expected is never null, so a key found in neither source fails the match.
                if (!expected.equals(actual)) {
                    return false;
                }
            }
        }
        return true;
    }
}
