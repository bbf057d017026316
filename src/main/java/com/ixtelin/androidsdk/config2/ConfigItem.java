/*
 * Turns one message configuration into a display rule: parseConfig checks enablement, validity
 * dates, daily window and remaining frequency, then builds the audience, reset and UI settings,
 * and parseConditions builds one CollectionParser per condition. checkConditions folds the
 * condition results left to right with each condition's combine operator, and on success shows the
 * in-app or inline message, counts it and sets a displayed flag that blocks further displays until
 * a delayed runnable on the main handler clears it. A matching reset event, received through
 * onEvent, resets the conditions and clears the flag early. update and replayStartupEvents
 * re-parse the config and feed recorded session events into the conditions so they reflect what
 * already happened.
 */
package com.ixtelin.androidsdk.config2;

import android.os.Handler;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.events.EventListener;
import com.ixtelin.androidsdk.events.ScreenInfo;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigItem implements EventListener {

    private MetaInfo metaInfo;

    private UserGroupingHandler audience;

    private boolean inApp;

    private UIConfig nonInAppUi;

    private LayoutConfig inAppUi;

    private ValidityConfig validity;

    private ResetConfig reset;

    private FrequencyConfig frequency;

    private boolean autoDismiss;

    private long duration;

    private ArrayList<CollectionParser> conditions;

    private boolean enabled;

    private boolean timeLimitsInDay;

    private String startTime;

    private String endTime;

    /**
     * Displays made since the last successful parseConfig; compared against frequency.getCount(),
     * which is the remaining persisted allowance.
     */
    private int displayCount;

    /**
     * True from a display until resetRunnable or resetState clears it; while true, checkConditions
     * shows nothing.
     */
    private boolean displayed;

    /**
     * Parsed from sequence_enabled; when true, checkConditions also compares each condition's
     * sequence and threshold with the previous one's.
     */
    private boolean sequenceEnabled;

    private Runnable resetRunnable;

    private Handler handler;

    public ConfigItem() {
        metaInfo = new MetaInfo();
        audience = new UserGroupingHandler();
        nonInAppUi = new UIConfig();
        inAppUi = new LayoutConfig();
        reset = new ResetConfig();
        validity = new ValidityConfig();
        frequency = new FrequencyConfig();
        conditions = new ArrayList<>();
        displayed = false;
        enabled = false;
        displayCount = 0;
        sequenceEnabled = false;
        // Posted after each display with the frequency interval as its delay, so the next display
        // can happen only after that interval.
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                clearDisplayFlag();
            }
        };
        // Taken from the controller at construction; resetState skips removing callbacks and
        // clearing the flag if this is null.
        handler = ApxController.getInstance().getMainHandler();
    }

    public void init(JSONObject configObj) {
        // Short-circuits: conditions are parsed only when parseConfig succeeds, so on failure the
        // existing conditions list is left unchanged.
        if(!parseConfig(configObj) || !parseConditions(configObj)) {
            DebugLog.error("ConfigItem", "Failed to initialize the config item");
        }
    }

    private boolean parseConditions(JSONObject configObj) {
        boolean success = true;
        try {
            conditions.clear();
            JSONArray condArray = configObj.getJSONArray("conditions");
            Condition2 cond;
            CollectionParser condPair;
            for (int i = 0; i < condArray.length(); i++) {
                cond = new Condition2();
                condPair = new CollectionParser();
                // Conditions that fail to parse are skipped, so the list may be shorter than the
                // array; only a missing or malformed conditions array empties it entirely.
                if(cond.parse(condArray.getJSONObject(i))) {
                    condPair.init(cond, getMetaId());
                    conditions.add(condPair);
                }
            }
        } catch (JSONException e) {
            success = false;
            DebugLog.error("ConfigItem", "Failed to initialize conditions for: "+ metaInfo.getMetaId());
            DebugLog.debug("ConfigItem", "", e);
            ApxController.getInstance().reportError(
                    "COND_INIT", e
            );
            conditions.clear();
        }
        return success;
    }

    /**
     * Returns false early when the item is disabled, outside its validity dates, outside its daily
     * window, or has no displays left. "enabled" is cleared outside the validity dates or daily
     * window, and otherwise keeps its parsed value.
     */
    private boolean parseConfig(JSONObject configObj) {
        // Starts false and is set true only after every section parses, so each early return and
        // any caught JSONException report failure.
        boolean success = false;
        try {
            enabled = configObj.getBoolean("enabled");
            if(enabled) {
                validity.parse(configObj.getJSONObject("validity"));
                if(!validity.isActive()) {
                    DebugLog.error("ConfigItem", "Configuration is not in fall between provided dates");
                    enabled = false;
                    return success;
                }
                timeLimitsInDay = configObj.getBoolean("time_limits_in_day");
                if(timeLimitsInDay) {
                    JSONObject timeLimitsObj = configObj.getJSONObject("time_limits");
                    startTime = timeLimitsObj.getString("start_time");
                    endTime = timeLimitsObj.getString("end_time");
                    if(!validity.isWithinTimeWindow(startTime, endTime)) {
                        DebugLog.error("ConfigItem", "Time limits check is failed");
                        enabled = false;
                        return success;
                    }
                }
                // Meta info is parsed only after the validity and daily-window checks, so an item
                // rejected by them keeps its previous meta id, which is null for a new item.
                metaInfo.parse(configObj.getJSONObject("meta"), configObj.getString("_id"));
                inApp = metaInfo.getType().equals("IN_APP");
                audience.configure(configObj.getJSONObject("audience"), getMetaId());
                frequency.parse(configObj.getJSONObject("frequency"), metaInfo.getMetaId());
                // Returns after meta, audience and frequency are set, so the item still has its id
                // and stays enabled, but init skips its conditions.
                if(frequency.getCount() < 1) {
                    DebugLog.error("ConfigItem", "Frequency count reached it's maximum");
                    return success;
                }
                JSONObject terminateObj = configObj.getJSONObject("terminate_info");
                autoDismiss = terminateObj.getBoolean("auto_dismiss");
                duration = terminateObj.getLong("duration");
                // Re-parsing restarts the in-memory display count and flag; the persisted count is
                // already subtracted in frequency.getCount().
                displayCount = 0;
                displayed = false;

                reset.parse(configObj.getJSONObject("reset"));
                if(reset.enabled) {
                    // The listener key joins event type and name with three underscores;
                    // refreshConditions removes and re-adds the same key.
                    ApxController.getInstance().addEventListener(reset.getEventType().concat("___").concat(reset.getName()), this);
                }

                if(inApp) {
                    if(!inAppUi.load(configObj.getJSONObject("ui"), metaInfo.getMetaId())) {
                        ApxController.getInstance().reportError(
                                "lc_init", new Exception("LC INIT FAILED")
                        );
                        return success;
                    }
                    // With auto dismiss the terminate duration becomes the on-screen time; -1 is
                    // passed otherwise.
                    if(autoDismiss) {
                        inAppUi.setShownTime(duration);
                    } else {
                        inAppUi.setShownTime(-1L);
                    }
                } else {
                    nonInAppUi.init(configObj.getJSONObject("ui"), metaInfo.getMetaId());
                    if(autoDismiss) {
                        nonInAppUi.setTimeout(duration);
                    } else {
                        nonInAppUi.setTimeout(-1L);
                    }
                }
                sequenceEnabled = configObj.getBoolean("sequence_enabled");
                success = true;
            }
        } catch (JSONException e) {
            DebugLog.debug("ConfigItem", "", e);
            ApxController.getInstance().reportError(
                    "SUB_MOD_INIT", e
            );
        }
        return success;
    }

    public void checkConditions() {
        if(!enabled) {
            return;
        }

        if(!audience.isMatched() || !audience.matchesAttributes(ApxController.getInstance().getUserInfo().getAttributes())) {
            return;
        }

        String previousOperator = "";
        // An empty list starts true and skips the loop, so an item with no conditions counts as
        // satisfied.
        boolean combinedResult = conditions.isEmpty();
        double threshold = 0;
        int sequence = -1;
        for (CollectionParser pair : conditions) {
            boolean result = pair.isSatisfied();
            double _threshold = pair.getThreshold();
            int _sequence = pair.getSequence();
            // The first condition only seeds the result; each later one is combined with the
            // running result using the previous condition's operator, so A AND, B OR, C evaluates
            // as (A and B) or C.
            if(!previousOperator.isEmpty()) {
                // conditions that occurred out of their configured order fail the sequence
                if(sequenceEnabled) {
                    // Uses the previous condition's sequence and threshold: previous sequence 1
                    // with threshold 5.0 and current sequence 2 with threshold 3.0 makes the
                    // running result false before combining, though an OR with a true current
                    // result can still restore it.
                    if((_sequence > sequence && threshold > _threshold) ||
                            (_sequence < sequence && threshold < _threshold)) {
                        combinedResult = false;
                    }
                }
                switch (previousOperator) {
                    case "AND":
                        result = combinedResult && result;
                        break;

                    case "OR":
                        result = combinedResult || result;
                        break;

                    // Any operator other than AND or OR ignores the current condition and keeps
                    // the running result.
                    default:
                        result = combinedResult;
                        break;
                }
            }
            previousOperator = pair.getCombineOperator();
            threshold = pair.getThreshold();
            sequence = pair.getSequence();
            combinedResult = result;
        }

        if(combinedResult) {
            DebugLog.info("ConfigItem", "onConditionSatisfied: "+metaInfo.getName());
            // displayed blocks until the interval runnable or a reset clears it; displayCount caps
            // displays at the remaining frequency, so a remaining count of 2 allows two displays
            // per parse.
            if(displayed || displayCount >= frequency.getCount()) {
                if(displayed)
                    DebugLog.error("ConfigItem", "Tea break");
                else DebugLog.error("ConfigItem", "Max number of displays are exhausted");
                return;
            }

            try {
                if (inApp) {
                    ApxController.getInstance().showInAppMessage(inAppUi);
                } else {
                    nonInAppUi.setUniqueId(metaInfo.getMetaId());
                    ApxController.getInstance().showInLineMessage(nonInAppUi);
                }
            } catch (Exception e) {
                DebugLog.debug("ConfigItem", "", e);
                ApxController.getInstance().reportError("ON_COND_SAT_1", e);
            }
            // Counted and flagged even when showing threw, since the show call's exception is only
            // reported.
            displayCount++;
            displayed = true;
            try {
                // If posting fails, the flag is cleared at once so the next satisfied check can
                // display again.
                handler.postDelayed(resetRunnable, frequency.getTimeInterval());
            } catch (Exception e) {
                DebugLog.debug("ConfigItem", "Failed to create Handler on other thread: ", e);
                ApxController.getInstance().reportError("ON_COND_SAT_2", e);
                clearDisplayFlag();
            }
        }
    }

    private void refreshConditions(ScreenInfo screenInfo) {
        // The reset listener is detached while each condition is reset with the screen info and
        // re-registered afterwards.
        ApxController.getInstance().removeEventListener(reset.getEventType().concat("___").concat(reset.getName()), this);
        for (CollectionParser collectionParser : conditions) {
            collectionParser.reset(screenInfo);
        }
        ApxController.getInstance().addEventListener(reset.getEventType().concat("___").concat(reset.getName()), this);
    }

    private void clearDisplayFlag() {
        displayed = false;
    }

    @Override
    public void onEvent(double timestamp, String event, ScreenInfo screenInfo, HashMap<String, String> customInfo, JSONObject additionalInfo) {
        boolean eventMatches = false;
        // A reset needs the event name and screen to match, then every reset detail key to match
        // in both the custom info and the additional info; either map being null counts as a
        // match.
        if(event.equals(reset.getName()) &&
                screenInfo.matchesScreenName(reset.getActivity())) {
            if(matchesCustomInfo(customInfo, reset.getAdditionalInfo())) {
                eventMatches = matchesAdditionalInfo(additionalInfo, reset.getAdditionalInfo());
            }
        }
        if(eventMatches) {
            resetState(screenInfo);
        }
    }

    public void resetState(ScreenInfo screenInfo) {
        DebugLog.debug("ConfigItem", "resetState: Config Item");
        refreshConditions(screenInfo);
        if(handler != null) {
            handler.removeCallbacks(resetRunnable);
            displayed = false;
        }
    }

    /**
     * Each key in detailsInfo must be present in additionalInfo with an equal value; the stored
     * object is compared to the string, so a number 5 does not equal "5". A missing key throws, is
     * reported and counts as a mismatch.
     */
    private boolean matchesAdditionalInfo(JSONObject additionalInfo, JSONObject detailsInfo) {
        boolean matches = true;
        if(additionalInfo != null) {
            Iterator<String> keys = detailsInfo.keys();
            while(keys.hasNext() && matches) {
                String cKey = keys.next();
                try {
                    String cValue = detailsInfo.getString(cKey);
                    matches = additionalInfo.get(cKey).equals(cValue);
                } catch (JSONException e) {
                    DebugLog.debug("ConfigItem", "", e);
                    ApxController.getInstance().reportError(
                            "COMP_ADD_INFO", e
                    );
                    matches = false;
                }
            }
        }
        return matches;
    }

    /**
     * Compares as strings; a key missing from customInfo gives null, which fails the equals check,
     * while a null map matches everything.
     */
    private boolean matchesCustomInfo(HashMap<String, String> customInfo, JSONObject detailsInfo) {
        boolean matches = true;
        if(customInfo != null) {
            Iterator<String> keys = detailsInfo.keys();
            while(keys.hasNext() && matches) {
                String cKey = keys.next();
                try {
                    String cValue = detailsInfo.getString(cKey);
                    matches = cValue.equals(customInfo.get(cKey));
                } catch (JSONException e) {
                    DebugLog.debug("ConfigItem", "", e);
                    ApxController.getInstance().reportError(
                            "COMP_CUST_INFO", e
                    );
                    matches = false;
                }
            }
        }
        return matches;
    }

    String getMetaId() {
        return metaInfo.getMetaId();
    }

    /**
     * Re-parses this item in place and then replays session history into its fresh conditions.
     */
    void update(JSONObject configObj) {
        init(configObj);
        replayStartupEvents();
    }

    /**
     * Replay startup events to collect conditions
     */
    void replayStartupEvents() {
        ApxController sdkController = ApxController.getInstance();
        UserInfo userInfo = sdkController.getUserInfo();
        Session sessionData = sdkController.getSessionData();
        if(userInfo != null) {
            audience.onUserAttributes(userInfo.getAttributes());
        }
        if(sessionData != null) {
            audience.onSessionAttributes(sessionData.getCustomInfo());
            // Real-time mode is switched off during replay and back on after the stored app events
            // are fed in.
            sdkController.setRealTimeEnabled(false);
            ScreenInfo screenInfo = new ScreenInfo();
            screenInfo.setScreenName("");
            // Synthetic app_start with an empty screen name, timed at session startup, followed by
            // the current screen's activity_event.
            sdkController.trackRealTimeEvent(
                    "app_start",
                    sessionData.getStartupTime(), "", screenInfo,
                    null, null
            );
            screenInfo = ApxController.getInstance().getInLineConfig();
            sdkController.trackRealTimeEvent(
                    "activity_event", screenInfo.getDuration(),
                    screenInfo.getScreenName(), screenInfo, null, null
            );

            JSONArray appEventsArray = sessionData.getAppEventsArray();
            JSONObject refObj;
            String evtName;
            String activity;
            double time;
            JSONObject additionalInfo;
            for(int i = 0; i < appEventsArray.length(); i++) {
                try {
                    refObj = appEventsArray.getJSONObject(i);
                    evtName = refObj.getString("name");
                    activity = refObj.getString("activity");
                    time = refObj.getDouble("time");
                    additionalInfo = refObj.getJSONObject("additional_info");
                    screenInfo = new ScreenInfo();
                    screenInfo.setScreenName(activity);
                    // Stored app events go only to conditions whose event type is app_event; an
                    // entry missing any key is reported and skipped.
                    for (CollectionParser condPair : conditions) {
                        if(condPair.getEventType().equals("app_event")) {
                            condPair.onEvent(time, evtName, screenInfo, null, additionalInfo);
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.debug("ConfigItem", "", e);
                    ApxController.getInstance().reportError(
                            "UPD_USR_GRP_COND", e
                    );
                }
            }
            sdkController.setRealTimeEnabled(true);
        }
    }

    public void clearConditions() {
        // Each condition is cleared before the list is dropped.
        for (CollectionParser condPair : conditions) {
            condPair.clear();
        }
        conditions.clear();
    }

    void recordFrequency(String uniqueId) {
        // SESSION validity is not persisted; otherwise the displayed count is incremented and
        // stored under the message id, which the next parse subtracts.
        if(!frequency.getValidity().equals("SESSION")) {
            frequency.incrementDisplayed();
            ApxController.getInstance().storePersistedInt(
                    uniqueId, frequency.getDisplayedCount()
            );
        }
    }

    String getMetaName() {
        return metaInfo.getName();
    }

    LayoutConfig getInAppUi() {
        return inAppUi;
    }
}
