/*
 * Tracks the app moving between foreground and background: it pauses or resumes sampling and
 * thread pools, records a system event and a received-bytes sample, and on background saves the
 * session and schedules its upload. An upload starts with loadSessionData, which gathers stored
 * per-capability lists. buildSessionJson turns these into a payload with health figures, and
 * sendSessionData checks size and emptiness before posting. Earlier sessions go out through
 * sendPendingSessions, which posts each ended session's incidents before the session itself;
 * handleCrash posts one crash and waits for the reply. A stored session is removed after a 200
 * reply unless it is the current session, and also whenever it is discarded. The baseBytes counter
 * and the single networkSample object are shared by every recording call.
 */
package com.ixtelin.androidsdk.gesture;

import android.os.AsyncTask;
import android.util.Pair;

import com.ixtelin.androidsdk.AppStateTracker;
import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.ConfigKeys;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.event.SystemEvent;
import com.ixtelin.androidsdk.g.monitors.CpuMonitor;
import com.ixtelin.androidsdk.g.monitors.DiskUsageMonitor;
import com.ixtelin.androidsdk.g.monitors.MemoryMonitor;
import com.ixtelin.androidsdk.g.monitors.network.NetworkStrengthMonitor;
import com.ixtelin.androidsdk.metrics.system.TrafficMonitor;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.AppAndDeviceDetails;
import com.ixtelin.androidsdk.support.AppInfo;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.support.NetworkClient;
import com.ixtelin.androidsdk.support.ResponseCallback;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFocusTracker implements AppStateTracker.ForegroundListener {

    private static final String TAG = "ApxAppFocus";

    /**
     * Supplies the device, identity and app-info JSON used in both session and incident payloads.
     */
    private AppAndDeviceDetails deviceInfo;

    private NetworkClient networkClient;
    private ApxController sdk;
    /**
     * -1 means no reading yet; the first getDownloadedBytes call stores its reading here, so later
     * counts are relative to it.
     */
    private long baseBytes = -1;
    private TrafficMonitor byteCounter;
    /**
     * Read once from the controller's config; isWithinSizeLimit drops any session whose JSON
     * reaches this many whole kilobytes.
     */
    private int sizeLimitKb;
    /**
     * The same object is handed to addSample on every recording; only its value field is rewritten
     * between calls.
     */
    private MetricSample networkSample;

    public AppFocusTracker(ApxController sdk) {
        this.sdk = sdk;
        deviceInfo = sdk.getDeviceDetails();
        networkClient = new NetworkClient();
        byteCounter = new TrafficMonitor();
        sizeLimitKb = sdk.getConfigValue();
        networkSample = new MetricSample(CapabilityConfig.MetricType.NETWORK_RECEIVE_BYTES, 0, 0);
    }

    @Override
    public void onForeground() {
        DebugLog.info(TAG, "Application Entered Foreground");
        DebugLog.debug(TAG, "==========================app came into foreground==========================");

        // Sampling resumes before the FOREGROUND event is stored, so its samples fall in the same
        // session time range.
        sdk.resumeScheduler();
        long time = sdk.getSessionTime();
        // The foreground event is stamped one unit after the current session time, while
        // onBackground stamps BACKGROUND at the time itself.
        sdk.saveSystemEventInCurrentSession(new SystemEvent("FOREGROUND", time + 1), time + 1);
        // Bytes are counted now, on the calling thread; storing the sample and sending older
        // sessions happen on the AsyncTask executor.
        recordDownloadAsync(time);
        ThreadPoolManager.resumeAll();
    }

    @Override
    public void onBackground() {
        DebugLog.info(TAG, "Application Entered Background");
        DebugLog.debug(TAG, "==========================app went into background==========================");
        // Averages are flushed with the current session time while the scheduler is still running,
        // before stopScheduler.
        flushStats();
        sdk.stopScheduler();
        long time = sdk.getSessionTime();
        sdk.saveSystemEventInCurrentSession(new SystemEvent("BACKGROUND", time), time);
        // Runs synchronously so that the byte sample, the saved duration and the flushed event
        // queue are all stored before the upload is scheduled on the next line.
        recordDownload(time);
        scheduleSessionSend();
        // Thread pools are paused last; onForeground resumes them.
        ThreadPoolManager.pauseAll();
    }

    private void flushStats() {
        long sessionTime = sdk.getSessionTime();
        CpuMonitor.reportAverage(sessionTime);
        MemoryMonitor.reportAverage(sessionTime);
        NetworkStrengthMonitor.reportAverage(sessionTime);
        // The disk monitor comes from getScreenData and can be null, in which case no disk figures
        // are reported.
        DiskUsageMonitor diskUsageMonitor = sdk.getScreenData();
        if (diskUsageMonitor != null) {
            diskUsageMonitor.report(sessionTime);
        }
    }

    /**
     * Returns bytes received since the first call; for example a first reading of 5000 gives 0,
     * and a later reading of 7048 gives 2048.
     */
    public long getDownloadedBytes() {
        long currentBytes = byteCounter.getReceivedBytes();

        if (baseBytes == -1) {
            baseBytes = currentBytes;
        }

        return (currentBytes - baseBytes);
    }

    public void recordDownloadAsync(final long timeOffset) {
        // Captured before the task is queued so the value reflects the moment of the call, not
        // when the task runs.
        final long bytesDownloaded = getDownloadedBytes();
        DebugLog.debug(TAG, "Downloaded: " + bytesDownloaded + " bytes");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                networkSample.value = bytesDownloaded;
                sdk.addSample(timeOffset, networkSample);
                // Older sessions are sent only after this sample is stored, on the same background
                // task.
                sendPendingSessions();
            }
        });
    }

    public void recordDownload(final long timeOffset) {
        final long bytesDownloaded = getDownloadedBytes();
        DebugLog.debug(TAG, "Downloaded: " + bytesDownloaded + " bytes");
        networkSample.value = bytesDownloaded;
        sdk.addSample(timeOffset, networkSample);
        // finishSession saves duration, session state and user info before the event queue is
        // flushed.
        finishSession();
        sdk.flushEventQueue();
    }

    public void scheduleSessionSend() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the AsyncTask executor; processCurrentSession does nothing unless debug
                // mode is on.
                processCurrentSession();
            }
        });
    }

    // finish the session
    private void finishSession() {
        if (sdk.getObservationController() != null) {
            // The launch-time check runs only when an observation controller exists.
            sdk.getObservationController().checkLaunchTimeError();
        }
        // Duration is session time scaled by the time-offset factor; for example 4000 × 0.5 gives
        // 2000.0.
        Double duration = sdk.getSessionTime() * sdk.getTimeOffset();
        sdk.getSessionData().setDuration(duration);
        sdk.saveSessionState();
        sdk.saveUserInfo();
    }

    private void sendSession(final String sessionId, String authority, final String data) {
        DebugLog.info(TAG, "sending session : " + sessionId);
        // Posts without blocking; the result is handled only in the callback.
        networkClient.send(authority, "POST", data, new ResponseCallback() {
            @Override
            public void onResponse(Pair<Integer, String> response) {
                if (response.first == 200) {
                    // The id comparison ignores case; the current session stays in the store after
                    // a 200 so later uploads can still read it, and non-200 replies leave the
                    // session for a later sendPendingSessions pass.
                    if (!sessionId.equalsIgnoreCase(sdk.getSessionData().getSessionId())) {
                        sdk.getEventStore().removeSession(sessionId);
                    }
                    DebugLog.debug(TAG, "onNetworkCallCompleted: SESSION" + response.second + " -> " + data);
                } else {
                    DebugLog.debug(TAG, "onNetworkCallCompleted: SESSION response was " + response.second + " for: " + data + " URL: " + authority);
                }
            }
        });
    }

    private HashMap<String, ArrayList> loadSessionData(Session session) {
        ArrayList<String> names = new ArrayList<>(CapabilityConfig.capabilityNames);
        // Asks for every configured capability over the whole time range, Long.MIN_VALUE to
        // Long.MAX_VALUE, for this one session id.
        return sdk.getObservations(Long.MIN_VALUE, Long.MAX_VALUE, names, session.getSessionId());
    }

    /**
     * Parses each stored entry's text as a JSON object; a missing key gives an empty array, and
     * entries that fail to parse are logged and left out.
     */
    private JSONArray getSequenceArray(String key, HashMap<String, ArrayList> data) {
        JSONArray eventsSequence = new JSONArray();
        ArrayList<Pair<String, Integer>> capability = data.get(key);
        if (capability != null) {
            for (Pair<String, Integer> pair : capability) {
                try {
                    eventsSequence.put(new JSONObject(pair.first));
                } catch (JSONException e) {
                    DebugLog.debug(TAG, "Unable To get data sequence: " + key, e);
                }
            }
        }

        return eventsSequence;
    }

    /**
     * Mean of the first values; a null list, or a total of zero or less, gives 0.0 and avoids
     * dividing by an empty size. For example 2.0 and 4.0 give 3.0.
     */
    private Double averageDouble(ArrayList<Pair<Double, Integer>> cpuList) {
        Double average = 0.0;

        if (cpuList != null) {
            Double totalCpu = 0.0;
            for (Pair<Double, Integer> x : cpuList) {
                totalCpu += x.first;
            }

            if (totalCpu > 0)
                average = totalCpu / cpuList.size();
        }

        return average;
    }

    /**
     * Same as averageDouble for integer samples, summed into a Double so the division is not
     * integer division; 1 and 2 give 1.5.
     */
    private Double averageInt(ArrayList<Pair<Integer, Integer>> cpuList) {
        Double average = 0.0;

        if (cpuList != null) {
            Double totalCpu = 0.0;
            for (Pair<Integer, Integer> x : cpuList) {
                totalCpu += x.first;
            }

            if (totalCpu > 0)
                average = totalCpu / cpuList.size();
        }

        return average;
    }

    private Double averageResponsiveness(ArrayList<Pair<Integer, Integer>> responsivenessList) {
        // Scaled by the same time-offset factor as session duration.
        return averageInt(responsivenessList) * sdk.getTimeOffset();
    }

    /**
     * Largest first value, starting from 0.0, so a null or empty list, or one with only negative
     * values, gives 0.0.
     */
    private Object peakMemory(ArrayList<Pair<Double, Integer>> memoryList) {
        Double peakMemory = 0.0;

        if (memoryList != null) {
            for (Pair<Double, Integer> x : memoryList) {
                peakMemory = x.first > peakMemory ? x.first : peakMemory;
            }
        }

        return peakMemory;
    }

    /**
     * Returns the most recently appended value, or 0.0 for a null or empty list.
     */
    private Double lastValue(ArrayList<Pair<Double, Integer>> list) {
        if (list == null) {
            return 0.0;
        }

        int index = list.size() - 1;
        if (index < 0) {
            return 0.0;
        }

        return list.get(index).first;
    }

    /**
     * Only the last Disk entry is used; its JSON keys are copied under new names, for example
     * data_size becomes app_data_size. If one key is missing, the exception stops the copying and
     * the keys already put stay in healthInfo.
     */
    private void putAppSizes(JSONObject healthInfo, ArrayList<Pair<String, Integer>> diskUsage) {
        if (diskUsage != null) {
            int index = diskUsage.size() - 1;

            if (index < 0) {
                return;
            }

            String diskJson = diskUsage.get(index).first;
            try {
                JSONObject jsonObject = new JSONObject(diskJson);
                healthInfo.put("app_data_size", jsonObject.getDouble("data_size"));
                healthInfo.put("app_cache_size", jsonObject.getDouble("cache_size"));
                healthInfo.put("app_size", jsonObject.getDouble("app_size"));
                healthInfo.put("total_app_size", jsonObject.getDouble("total_size"));
            } catch (JSONException e) {
                DebugLog.debug(TAG, "", e);
            }
        }
    }

    /**
     * Any exception is logged and the partly filled object is still returned; battery is always 0.
     */
    private JSONObject buildHealthInfo(HashMap<String, ArrayList> data) {
        JSONObject healthInfo = new JSONObject();
        try {
            healthInfo.put("CPU", averageDouble(data.get("CPU")));
            healthInfo.put("memory", averageDouble(data.get("Memory")));
            healthInfo.put("memory_peak", peakMemory(data.get("Memory")));
            healthInfo.put("responsiveness", averageResponsiveness(data.get("EventResponsiveness")));
            // The Memory list feeds both the average and the peak.
            healthInfo.put("network", totalNetworkKb(data.get("NetworkReceiveBytes")));
            healthInfo.put("battery", 0);
            healthInfo.put("average_download_bandwidth", lastValue(data.get("NetworkStrength")));
            putAppSizes(healthInfo, data.get("Disk"));
        } catch (Exception e) {
            DebugLog.debug(TAG, "", e);
        }

        return healthInfo;
    }

    /**
     * Takes the largest sample rather than a sum, because each stored value from
     * getDownloadedBytes already counts from the same base. Samples 1024 and 3072 give 3.0 KB; an
     * empty list gives 0.0.
     */
    private Object totalNetworkKb(ArrayList<Pair<Integer, Integer>> bytesList) {
        long bytes = 0;

        if (bytesList != null) {
            for (Pair<Integer, Integer> x : bytesList) {
                bytes = bytes < x.first ? x.first : bytes;
            }
        }

        return (bytes) / 1024.0;
    }

    /**
     * Keeps the last entry's value; null when nothing is stored under NetworkType.
     */
    private String getNetworkType(HashMap<String, ArrayList> data) {
        ArrayList<Pair<String, Integer>> capability = data.get("NetworkType");
        String networkType = null;
        if (capability != null) {
            for (Pair<String, Integer> pair : capability) {
                networkType = pair.first;
            }
        }
        return networkType;
    }

    /**
     * With sync, the request blocks and false is returned on any non-200 status. Without sync,
     * true is returned at once, and marking as sent happens in the callback. sendIncidents passes
     * the key the incidents are stored under as observationId.
     */
    private boolean sendObservation(
            final String sessionId, final String observationId, String authority, final String data,
            boolean sync) {
        // Only the synchronous path can turn this false; the asynchronous path always returns
        // true.
        boolean status = true;
        if (sync) {
            // Blocks the calling thread until the reply arrives.
            Pair<Integer, String> response = networkClient.performRequest(authority, "POST", data);
            if (response.first == 200) {
                // The stored observation list for observationId in this session is removed only on
                // a 200.
                sdk.getEventStore().removeObservation(observationId, sessionId);
                DebugLog.debug(TAG, "onNetworkCallCompleted: OBSERVATION" + response.second + " -> " + data);
            } else {
                status = false;
                DebugLog.debug(TAG, "onNetworkCallCompleted: OBSERVATION response code: " + response.first + " for sessionID: " + sessionId);
            }
        } else {
            networkClient.send(authority, "POST", data, new ResponseCallback() {
                @Override
                public void onResponse(Pair<Integer, String> response) {
                    DebugLog.debug(TAG, "Observation ID: " + observationId);
                    if (response.first == 200) {
                        sdk.getEventStore().removeObservation(observationId, sessionId);
                        DebugLog.debug(TAG, "onNetworkCallCompleted: OBSERVATION" + response.second + " -> " + data);
                    } else {
                        DebugLog.debug(TAG, "onNetworkCallCompleted: OBSERVATION response code: " + response.first + " for sessionID: " + sessionId);
                    }
                }
            });
        }
        return status;
    }

    private boolean isWithinSizeLimit(String json) {
        // A null JSON, which buildSessionJson returns on failure, counts as over the limit.
        // Integer division rounds down: with a limit of 2, 2047 bytes gives 1 and passes, while
        // 2048 gives 2 and fails.
        return json != null && (json.getBytes().length / 1024) < sizeLimitKb;
    }

    /**
     * Uses transition_time from the first navigation entry; an empty array or an entry without
     * that key gives 0.0.
     */
    private Double getFirstActivityResumeTime(JSONArray navigationFlow) {
        if (navigationFlow.length() > 0) {
            try {
                return navigationFlow.getJSONObject(0).getDouble("transition_time");
            } catch (JSONException e) {
                DebugLog.debug(TAG, "Unable to getFirstActivity resume time", e);
            }
        }
        return 0.0;
    }

    /**
     * Can only extend the duration: with a duration of 10.0 and a last event end_time of 12.5, the
     * duration becomes 12.5. A smaller end_time leaves it unchanged.
     */
    private void updateSessionEndTime(Session sessionData, JSONArray eventsSequence) {
        if (eventsSequence != null) {
            int n = eventsSequence.length();
            if (n > 0) {
                try {
                    JSONObject lastEvent = eventsSequence.getJSONObject(n - 1);
                    double endTime = lastEvent.getDouble("end_time");
                    if (sessionData.getDuration() < endTime) {
                        sessionData.setDuration(endTime);
                    }
                } catch (JSONException e) {
                    DebugLog.debug(TAG, "", e);
                }
            }
        }
    }

    private void updateDuration(Session sessionData, Double duration) {
        // Startup time is set once, only if none is stored yet and the value lies strictly between
        // 0 and 20. For example 3.2 is stored and 25.0 is ignored.
        if (sessionData.getStartupTime() <= 0.0 && duration > 0.0 && duration < 20.0) {
            sessionData.setStartupTime(duration);
        }
    }

    private boolean isEmptySequences(JSONArray eventsSequence, JSONArray navigationFlow, JSONArray obSeqArray) {
        // When all three sequences are empty, the session is marked as a background session.
        return eventsSequence.length() == 0 && navigationFlow.length() == 0 && obSeqArray.length() == 0;
    }

    private String buildSessionJson(Session sessionData, HashMap<String, ArrayList> data, String fatalError) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray eventsSequence = getSequenceArray("Events", data);
            JSONArray navigationFlow = getSequenceArray("Navigation", data);
            JSONArray obSeqArray = getSequenceArray("SystemEvents", data);
            JSONObject healthInfo = buildHealthInfo(data);
            String networkType = getNetworkType(data);
            Double firstRenderTime = getFirstActivityResumeTime(navigationFlow);
            // Both updates change sessionData and must come before toBaseJson reads it; otherwise
            // the payload would carry the previous startup time and duration.
            updateDuration(sessionData, firstRenderTime);
            updateSessionEndTime(sessionData, eventsSequence);
            JSONObject session = sessionData.toBaseJson();
            session.accumulate("events_sequence", eventsSequence);
            session.accumulate("system_events", obSeqArray);
            session.accumulate("navigation_flow", navigationFlow);
            session.accumulate("health_info", healthInfo);
            session.accumulate("custom_info", sessionData.getCustomInfo());
            // Always sent as an empty array.
            session.accumulate("network_tasks_sequence", new JSONArray());
            session.put("is_first_session", sessionData.isFirstSession);
            session.put("is_background", isEmptySequences(eventsSequence, navigationFlow, obSeqArray));
            jsonObject.accumulate("network_type", networkType);
            jsonObject.put("sdk_version", sessionData.sdkVersion);
            jsonObject.accumulate("device_info", deviceInfo.getDeviceJson());
            JSONObject basicInfo = deviceInfo.getIdentityJson();
            basicInfo.put("custom_user_id", sdk.getUserInfo().getCustomUserId());
            jsonObject.accumulate("basic_info", basicInfo);
            AppInfo appInfo = sessionData.getAppInfo();
            // App info comes from the session when it is initialized, otherwise from the device
            // details; installation_date is then added to either one.
            JSONObject appInfoJson = appInfo.isInitialized() ? appInfo.toJson() : deviceInfo.getAppInfoJson();
            appInfoJson.put("installation_date", deviceInfo.getSdkIdentifier());
            jsonObject.accumulate("app_info", appInfoJson);
            jsonObject.accumulate("session_details", session);
            jsonObject.accumulate("user_info", sdk.getUserInfo().toJson());
            // Fatal fields are added only when a fatal error is given; crash_cause holds the
            // session label.
            if (fatalError != null) {
                jsonObject.put("fatal_error", fatalError);
                jsonObject.put("crash_cause", sessionData.getSessionLabel());
            }
            json = jsonObject.toString();
        } catch (Exception e) {
            // On any exception null is returned, and sendSessionData then discards the session as
            // oversized.
            DebugLog.debug(TAG, "Error in retrieving Session Data for session: " + sessionData.getSessionId(), e);
        }

        return json;
    }

    private boolean isSessionEmpty(Session session, HashMap<String, ArrayList> data) {
        ArrayList navigation = data.get("Navigation");
        ArrayList systemEvents = data.get("SystemEvents");
        ArrayList eventsSequence = data.get("Events");
        Double startupTime = session.getStartupTime();

        // A session counts as empty only if it has no navigation, system events or events, a null
        // or zero startup time, and zero app events and incidents.
        return (navigation == null || navigation.size() == 0) &&
                (systemEvents == null || systemEvents.size() == 0) &&
                (eventsSequence == null || eventsSequence.size() == 0) &&
                (startupTime == null || startupTime == 0) &&
                session.getAppEventCount() == 0 &&
                session.getIncidentsCount() == 0;
    }

    private void sendSessionData(Session sessionData, HashMap<String, ArrayList> data, String fatalError) {
        String url = "https://collector.example/v1/api/apps/" + ConfigKeys.key + "/sessions";
        // A null or oversized JSON makes the session be removed from the store without being sent.
        String json = buildSessionJson(sessionData, data, fatalError);
        if (isWithinSizeLimit(json)) {
            // empty sessions are only discarded when either flag is set
            if (!sdk.isSecondaryProcess() && !sdk.isFeatureEnabled() || !isSessionEmpty(sessionData, data)) {
                sendSession(sessionData.getSessionId(), url, json);
            } else {
                DebugLog.info(TAG, "Discarding empty session");
                sdk.getEventStore().removeSession(sessionData.getSessionId());
            }
        } else {
            DebugLog.info(TAG, "Discarding session, size threshold exceeded");
            sdk.getEventStore().removeSession(sessionData.getSessionId());
        }
    }

    private HashMap<String, ArrayList> loadSessionEvents(Session session) {
        // Incident lists are grouped by key, such as Crashes, and each list holds JSON strings.
        return loadEventsForSession(session.getSessionId());
    }

    private HashMap<String, ArrayList> loadEventsForSession(String sessionId) {
        return sdk.getEventStore().getObservations(sessionId);
    }

    /**
     * Returns the last entry whose stored time (second) is at or before timeOccurrence, or the
     * first entry when none qualifies, so the list must be in time order. With entries at 10, 20
     * and 30, a time of 25 picks 20 and a time of 5 picks 10; a null list gives null.
     */
    private JSONObject findEventBefore(Long timeOccurrence, ArrayList<Pair<String, Integer>> data) throws JSONException {
        String navWithMinDiff = null;
        JSONObject event = null;
        if (data != null) {
            navWithMinDiff = data.size() > 0 ? data.get(0).first : navWithMinDiff;
            for (Pair<String, Integer> p : data) {
                if (p.second <= timeOccurrence)
                    navWithMinDiff = p.first;
            }
            event = new JSONObject(navWithMinDiff);
        }
        return event;
    }

    private JSONObject buildIncidentDetails(String observation,
                                            ArrayList<Pair<String, Integer>> eventsSequence,
                                            ArrayList<Pair<String, Integer>> navigationFlow)
            throws JSONException {
        JSONObject incidentData = new JSONObject(observation);
        // Dividing by the time-offset factor converts the reported time back into stored
        // session-time units, truncated by the cast; for example 6.0 / 0.5 gives 12.
        long timeStampOccurred = (long) (incidentData.getDouble("time_of_occurrence") / sdk.getTimeOffset());
        JSONObject nav = findEventBefore(timeStampOccurred, navigationFlow);
        JSONObject event = findEventBefore(timeStampOccurred, eventsSequence);
        incidentData.accumulate("top_navigation_details", nav);
        incidentData.accumulate("associated_event", event);
        return incidentData;
    }

    private JSONObject buildBasicInfo(String sessionId) throws JSONException {
        JSONObject basicInfo = new JSONObject();
        basicInfo.put("app_id", ConfigKeys.key);
        basicInfo.put("device_uuid", deviceInfo.getDeviceUuid());
        basicInfo.put("session_id", sessionId);
        return basicInfo;
    }

    /**
     * Sends every incident under every key, walking each list from last to first. It returns how
     * many payloads were posted, including failed synchronous ones, and the status of the last
     * post, which is false if nothing was posted. Entries that throw JSONException are skipped and
     * not counted.
     */
    private Pair<Integer, Boolean> sendIncidents(
            Session session, HashMap<String, ArrayList> incidents,
            HashMap<String, ArrayList> sessionData, boolean sync) {
        String url = "https://collector.example/v1/api/apps/" + ConfigKeys.key + "/incidents";
        ArrayList<Pair<String, Integer>> eventsSequence = sessionData.get("Events");
        ArrayList<Pair<String, Integer>> navigationFlow = sessionData.get("Navigation");
        // Shared across all keys, so an incident whose time matches the one processed just before
        // it is skipped, even when it is stored under a different key.
        long lastTimeOccurrence = -1;
        int sentCount = 0;
        boolean status = false;
        for (String key : incidents.keySet()) {
            ArrayList<String> keyIncidents = incidents.get(key);
            for (int i = keyIncidents.size() - 1; i >= 0; --i) {
                try {
                    String observation = keyIncidents.get(i);
                    JSONObject incidentDetails = buildIncidentDetails(observation, eventsSequence, navigationFlow);
                    incidentDetails.put("in_first_session", session.isFirstSession);
                    // getLong truncates a fractional time_of_occurrence, so times that differ only
                    // after the decimal point count as equal.
                    long timeOccurred = incidentDetails.getLong("time_of_occurrence");
                    // skip an incident that occurred at the same time as the previous one
                    if (lastTimeOccurrence == timeOccurred)
                        continue;
                    lastTimeOccurrence = timeOccurred;
                    JSONObject jsonData = new JSONObject();
                    jsonData.accumulate("incident_details", incidentDetails);
                    jsonData.put("sdk_version", session.sdkVersion);
                    jsonData.put("basic_info", buildBasicInfo(session.getSessionId()));
                    AppInfo appInfo = session.getAppInfo();
                    JSONObject appInfoJson = appInfo.isInitialized() ? appInfo.toJson() : deviceInfo.getAppInfoJson();
                    appInfoJson.put("installation_date", deviceInfo.getSdkIdentifier());
                    jsonData.put("app_info", appInfoJson);
                    jsonData.put("device_info", deviceInfo.getDeviceJson());
                    jsonData.accumulate("user_info", sdk.getUserInfoJson());
                    jsonData.accumulate("session_time", session.getLaunchTime());
                    jsonData.accumulate("health_info", buildHealthInfo(sessionData));
                    jsonData.put("network_type", getNetworkType(sessionData));
                    String data = jsonData.toString();
                    String incidentType = incidentDetails.getString("incident_type");
                    DebugLog.debug(TAG, "sendObservationDataToServer: " + data);
                    DebugLog.debug(TAG, "sending " + incidentType + " observation in " + session.getSessionId());
                    status = sendObservation(session.getSessionId(), key, url, data, sync);
                    sentCount += 1;
                } catch (JSONException e) {
                    DebugLog.debug(TAG, "", e);
                }
            }
        }
        return new Pair<>(sentCount, status);
    }

    private void processSession(Session session) {
        HashMap<String, ArrayList> sessionData = loadSessionData(session);
        // A session is processed if it has any stored capability data or app events; otherwise it
        // is only removed from the store.
        if (sessionData != null && (sessionData.size() > 0 || session.getAppEventCount() > 0)) {
            String fatalError = null;
            // Incidents are sent only for sessions other than the current one; the current session
            // keeps its incident count unchanged.
            if (!session.getSessionId().equals(sdk.getSessionData().getSessionId())) {
                HashMap<String, ArrayList> incidents = loadSessionEvents(session);
                int incidentCount = incidents != null ? incidents.size() : 0;
                if (incidentCount > 0) {
                    Pair<Integer, Boolean> res = sendIncidents(session, incidents, sessionData, false);
                    // The count first holds the number of incident keys and is then replaced by
                    // the number of payloads posted.
                    incidentCount = res.first;
                    if (incidents.containsKey("Crashes")) {
                        fatalError = "ApplicationCrash";
                    }
                }
                session.setIncidentsCount(incidentCount);
            }
            String sessionFatalError = session.getFatalError();
            // A fatal error stored on the session takes priority over the crash flag derived from
            // incidents.
            sendSessionData(session, sessionData, sessionFatalError != null ? sessionFatalError : fatalError);
        } else {
            sdk.getEventStore().removeSession(session.getSessionId());
        }
    }

    private void processCurrentSession() {
        // Nothing is sent unless debug mode is on.
        if (sdk.getDebugMode()) {
            processSession(sdk.getSessionData());
        }
    }

    public void sendPendingSessions() {
        if (sdk.getDebugMode()) {
            List<String> sessionIds = sdk.getEventStore().getSessionIds();
            DebugLog.info(TAG, "sending " + sessionIds.size() + " sessions to " + "https://collector.example");
            for (String sessionId : sessionIds) {
                // The current session is skipped; each other stored session is loaded, marked
                // ended and processed, and ids that load as null are ignored.
                if (!sessionId.equalsIgnoreCase(sdk.getSessionData().getSessionId())) {
                    Session session = sdk.getEventStore().loadSession(sessionId);
                    if (session != null) {
                        session.setState(Session.SessionState.STATE_ENDED);
                        processSession(session);
                    }
                }
            }
        }
    }

    /**
     * Wraps the observation as the only Crashes incident of the current session and posts it
     * synchronously. It returns true only for a 200 reply, and false when debug mode is off.
     */
    public boolean handleCrash(final Observation observation) {
        boolean status = false;
        if (sdk.getDebugMode()) {
            HashMap<String, ArrayList> sessionData = loadSessionData(sdk.getSessionData());
            HashMap<String, ArrayList> data = new HashMap<>();
            ArrayList<String> dataList = new ArrayList<>();
            dataList.add(observation.toJsonString());
            data.put("Crashes", dataList);
            Pair<Integer, Boolean> res = sendIncidents(sdk.getSessionData(), data, sessionData, true);
            status = res.second;
        }
        return status;
    }

    /**
     * Like finishSession, but without the observation controller's launch-time check. Stored data is loaded before the
     * duration is saved.
     */
    public void endSessionNow() {
        HashMap<String, ArrayList> sessionData = loadSessionData(sdk.getSessionData());
        Double duration = sdk.getSessionTime() * sdk.getTimeOffset();
        sdk.getSessionData().setDuration(duration);
        sdk.saveSessionState();
        sdk.saveUserInfo();
        // Sends the session with its own stored fatal error; no incidents are sent here.
        sendSessionData(sdk.getSessionData(), sessionData, sdk.getSessionData().getFatalError());
    }


}
