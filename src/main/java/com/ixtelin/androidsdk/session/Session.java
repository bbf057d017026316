/*
 * Holds one analytics session's state and converts it to and from JSON. A new session gets a
 * random id, formatted start and launch times and freshly collected app info, while the string
 * constructor rebuilds one from saved JSON. During the session, addAppEvent appends events to a
 * JSON array and putCustomInfo merges key/value data; each notifies its registered listeners.
 * toBaseJson writes the core timing and event fields, and toFullJson adds identity, version,
 * custom and app info fields on top.
 */
package com.ixtelin.androidsdk.session;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.support.AppInfo;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    /**
     * Set only through setSessionLabel; neither JSON form writes it.
     */
    private String sessionLabel;

    public enum SessionState {
        STATE_STARTED,
        STATE_ENDED
    }

    private String sessionId = null;
    private String sdkStartTime = null;
    private Double tickTime = 0.0;
    private String launchTime = null;
    private Double startupTime = null;
    private Double duration = 0.0;
    private String idType = null;
    public String customUserId = null;
    private String deviceRegistrationToken = null;
    private String acquisitionSource = null;
    /**
     * 0 means unknown; toFullJson fills it from the device details on first use.
     */
    public int sdkVersion = 0;
    public boolean isFirstSession = false;
    private SessionState state = null;
    private int incidentsCount = 0;

    /**
     * Formats Dates into the stored time strings for launch and SDK start.
     */
    private TimeHelper timeFormatter = null;
    private JSONObject customInfo = new JSONObject();
    /**
     * Each entry is an object with name, time and activity, plus additional_info when a non-empty
     * map was given.
     */
    private JSONArray appEvents = new JSONArray();
    private String fatalError = null;
    private String processName = null;

    /**
     * String values passed to setLaunchType and written out as launch_type.
     */
    public static class LaunchType {
        public static String NORMAL = "normal";
        public static String RESTART = "restart";
    }

    private String launchType = null;

    private AppInfo appInfo = new AppInfo();

    /**
     * Listeners are notified in the order they were added.
     */
    private BlockingQueue<AppEventListener> appEventListeners = new LinkedBlockingQueue<>();
    private BlockingQueue<SessionListener> sessionListeners = new LinkedBlockingQueue<>();

    public interface AppEventListener {
        void onAppEvent(double tickTime, String eventName, HashMap<String, String> additionalInfo);
    }

    public interface SessionListener {
        void onCustomInfoUpdated(JSONObject customInfo);
    }

    /**
     * Builds a brand-new session with a random UUID id and with start and launch times both set to
     * now. ApxController.getContext() must be available, because app info is collected here.
     */
    public Session() {
        // for new session
        timeFormatter = TimeHelper.getInstance();
        sessionId = UUID.randomUUID().toString();
        sdkStartTime = timeFormatter.formatDate(new Date());
        tickTime = 0.0;
        launchTime = timeFormatter.formatDate(new Date());
        startupTime = 0.0;
        duration = 0.0;
        state = SessionState.STATE_STARTED;
        idType = "android_id";
        appInfo.collect(ApxController.getContext());
    }

    /**
     * Rebuilds a saved session. The required keys session_id, sdk_start_time, tick_time,
     * launch_time, startup_time and duration are read with get methods, so a missing one throws;
     * the exception is logged and every later field keeps its default.
     */
    public Session(String json) {
        // for old saved session
        try {
            JSONObject obj = new JSONObject(json);

            timeFormatter = TimeHelper.getInstance();
            sessionId = obj.getString("session_id");
            sdkStartTime = obj.getString("sdk_start_time");
            tickTime = obj.getDouble("tick_time");
            launchTime = obj.getString("launch_time");
            startupTime = obj.getDouble("startup_time");
            duration = obj.getDouble("duration");
            // Matched case-insensitively. Any other value, including a missing key (which reads as
            // empty), restores the state as ended.
            if (obj.optString("session_state").equalsIgnoreCase("STATE_STARTED"))
                state = SessionState.STATE_STARTED;
            else
                state = SessionState.STATE_ENDED;
            idType = "android_id";

            if (obj.has("custom_info"))
                customInfo = obj.getJSONObject("custom_info");

            if (obj.has("app_events"))
                appEvents = obj.getJSONArray("app_events");

            deviceRegistrationToken = obj.optString("device_registration_token", null);
            // A missing version keeps 0, so toFullJson fills it in later.
            sdkVersion = obj.optInt("sdk_version", sdkVersion);
            acquisitionSource = obj.optString("acquisition_source", null);
            customUserId = obj.optString("custom_user_id", null);
            isFirstSession = obj.optBoolean("is_first_session");
            fatalError = obj.optString("fatal_error", null);
            processName = obj.optString("process_name", null);
            launchType = obj.optString("launch_type", null);
            appInfo.restore(obj.optJSONObject("app_info"));
        } catch (JSONException e) {
            DebugLog.debug("ApxSessionInfo", "", e);
        }
    }

    public void setSessionLabel(String label) {
        sessionLabel = label;
    }

    public void addAppEventListener(AppEventListener listener) {
        appEventListeners.add(listener);
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }


    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Scans every event and returns the key's value from the last event with the given name; for
     * example, two "login" events with viewId a then b give b. If a matching event lacks
     * additional_info or the key, the lookup throws, that entry is skipped, and any earlier value
     * is kept. Returns null when nothing matches.
     */
    public String getAdditionalInfo(String EVENT, String KEY) {
        String value = null;

        for (int iAppEvent = 0; iAppEvent < appEvents.length(); ++iAppEvent) {
            try {
                JSONObject object = appEvents.getJSONObject(iAppEvent);
                String eventName = object.getString("name");

                if (eventName.equals(EVENT)) {
                    JSONObject additionalInfo = object.getJSONObject("additional_info");
                    value = additionalInfo.getString(KEY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public void removeAppEventListener(AppEventListener listener) {
        appEventListeners.remove(listener);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setFirstSession(boolean val) {
        isFirstSession = val;
    }

    public String getSdkStartTime() {
        return sdkStartTime;
    }

    public void setSdkStartTime(Date sdkStartTime) {
        this.sdkStartTime = timeFormatter.formatDate(sdkStartTime);
    }

    public Double getTickTime() {
        return tickTime;
    }

    public void setTickTime(Double tickTime) {
        this.tickTime = tickTime;
    }

    public String getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(Date launchTime) {
        this.launchTime = timeFormatter.formatDate(launchTime);
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return this.processName;
    }

    public Double getStartupTime() {
        return startupTime;
    }

    public void setStartupTime(Double startupTime) {
        this.startupTime = startupTime;
    }

    public void setAcquisitionSource(String src) {
        acquisitionSource = src;
    }

    public String getAcquisitionSource() {
        return acquisitionSource;
    }

    public void setDeviceRegistrationToken(String token) {
        deviceRegistrationToken = token;
    }

    public String getDeviceRegistrationToken() {
        return deviceRegistrationToken;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public String getIdType() {
        return idType;
    }

    public void setLaunchType(String launchType) {
        this.launchType = launchType;
    }

    /**
     * A null name is stored as "unknown", and additional_info is added only for a non-empty map.
     * Listeners receive the substituted name but the caller's own info map, which may be null or
     * empty.
     */
    public void addAppEvent(String eventName, double tickTime, HashMap<String, String> info) {
        if (eventName == null) {
            eventName = "unknown";
        }
        JSONObject object = new JSONObject();

        try {
            object.put("name", eventName);
            object.put("time", tickTime);
            object.put("activity", ApxController.getInstance().getCurrentActivityName());
            if (info != null && info.size() != 0) {
                object.accumulate("additional_info", new JSONObject(info));
            }
        } catch (JSONException e) {
            DebugLog.debug("ApxSessionInfo", "", e);
        }

        appEvents.put(object);
        notifyAppEventListeners(tickTime, eventName, info);
    }

    /**
     * A single key/value pair is stored only when both are non-null. Entries from info are merged
     * afterwards, so a key present in both ends up with the map's value. Listeners are notified
     * only when a pair or a non-empty map was supplied, and they receive the live customInfo
     * object.
     */
    public void putCustomInfo(String key, String value, HashMap<String, String> info) {
        try {
            if (key != null && value != null)
                customInfo.put(key, value);

            if (info != null) {
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    customInfo.put(entry.getKey(), entry.getValue());
                }
            }
            if ((key != null && value != null) || (info != null && !info.isEmpty())) {
                notifySessionListeners();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifySessionListeners() {
        for (SessionListener listener : sessionListeners) {
            listener.onCustomInfoUpdated(customInfo);
        }
    }

    private void notifyAppEventListeners(double tickTime, String eventName, HashMap<String, String> additionalInfo) {
        for (AppEventListener listener : appEventListeners) {
            listener.onAppEvent(tickTime, eventName, additionalInfo);
        }
    }

    /**
     * Returns a new array holding the same event objects, so adding to or removing from it leaves
     * the session's list unchanged. An entry that is not an object is logged and skipped.
     */
    public JSONArray getAppEventsArray() {
        int length = appEvents != null ? appEvents.length() : 0;
        JSONArray eventsArray = new JSONArray();
        for (int ix = 0; ix < length; ++ix) {
            try {
                eventsArray.put(appEvents.getJSONObject(ix));
            } catch (JSONException e) {
                DebugLog.debug("ApxSessionInfo", "", e);
            }
        }
        return eventsArray;
    }

    public int getAppEventCount() {
        return appEvents.length();
    }

    /**
     * session_state holds the enum, which org.json writes as its name. That is the text the JSON
     * constructor matches when reading it back.
     */
    public JSONObject toBaseJson() {
        JSONObject sessionObject = new JSONObject();

        try {
            sessionObject.put("tick_time", tickTime);
            sessionObject.put("session_id", sessionId);
            sessionObject.put("launch_time", launchTime);
            sessionObject.put("launch_type", launchType);
            sessionObject.put("startup_time", startupTime);
            sessionObject.put("sdk_start_time", this.sdkStartTime);
            sessionObject.put("duration", duration);
            sessionObject.put("session_state", state);
            sessionObject.put("incidents_count", incidentsCount);
            sessionObject.accumulate("app_events", getAppEventsArray());
            sessionObject.put("process_name", processName);
        } catch (JSONException e) {
            DebugLog.debug("ApxSessionInfo", "", e);
        }
        return sessionObject;
    }

    /**
     * Builds on toBaseJson, so together they write every key the JSON constructor restores.
     */
    public JSONObject toFullJson() {
        JSONObject sessionObject = toBaseJson();

        try {
            sessionObject.put("device_registration_token", deviceRegistrationToken);
            sessionObject.put("acquisition_source", acquisitionSource);
            // Fetched lazily from the device details and cached in the field, so later calls reuse
            // it.
            if (sdkVersion == 0) {
                sdkVersion = ApxController.getInstance().getDeviceDetails().getVersionCode();
            }
            sessionObject.put("sdk_version", sdkVersion);

            sessionObject.put("custom_user_id", customUserId);
            sessionObject.put("is_first_session", isFirstSession);
            sessionObject.put("custom_info", customInfo);
            sessionObject.put("fatal_error", fatalError);
            sessionObject.put("app_info", appInfo.toJson());
        } catch (JSONException e) {
            DebugLog.debug("ApxSessionInfo", "", e);
        }
        return sessionObject;
    }

    public void setIncidentsCount(int incidentsCount) {
        this.incidentsCount = incidentsCount;
    }

    public int getIncidentsCount() {
        return this.incidentsCount;
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    /**
     * Returns the live object; changes made through it do not notify the session listeners.
     */
    public JSONObject getCustomInfo() {
        return customInfo;
    }

    public void setFatalError(String message) {
        fatalError = message;
    }

    public String getFatalError() {
        return fatalError;
    }

    public String getSessionLabel() {
        return sessionLabel;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
