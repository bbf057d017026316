/*
 * Decides when each metric observation runs. configure reads per-module JSON settings and
 * registers each enabled observation with a tick interval and an initial wait. onTick then starts
 * observations through ThreadPoolManager when the current tick matches. Observations whose metric
 * type CapabilityConfig reports as disabled run from a private call counter instead of the tick
 * value. configure must run before getObservationParam and getScaledLaunchIssueTime return
 * configured values.
 */
package com.ixtelin.androidsdk.scheduler;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationController implements com.ixtelin.androidsdk.timing.TickListener {

    private HashMap<String, JSONObject> modules = null;
    private List<Integer> tickIntervals = new ArrayList<>();
    private List<Integer> waitPeriods = new ArrayList<>();
    private List<Integer> pendingTicks = new ArrayList<>();
    /**
     * Stays at Integer.MAX_VALUE unless the user behaviour module supplies launch_issue_time.
     */
    private int launchIssueTime = Integer.MAX_VALUE;
    /**
     * Per-metric switch checked first in onTick; registerObservation sets it before adding a
     * config, so every configured metric has an entry.
     */
    private HashMap<CapabilityConfig.MetricType, Boolean> observationEnabled = new HashMap<>();
    private ConcurrentHashMap<CapabilityConfig.MetricType, HashMap<String, Integer>> observationConfigs = new ConcurrentHashMap<>();
    /**
     * Per-metric call counters used by maybeReport, present only for metrics registered while
     * disabled in CapabilityConfig.
     */
    private HashMap<CapabilityConfig.MetricType, Long> lastTickTimes = new HashMap<>();
    private double scale;

    /**
     * Returned directly by the getters, so callers share and modify these same lists.
     */
    private List<Double> observedValues = new ArrayList<>();
    private List<Double> secondaryValues = new ArrayList<>();
    private List<Double> tertiaryValues = new ArrayList<>();

    private void readLaunchIssueTime(HashMap<String, JSONObject> modules) throws Exception {
        JSONObject obj =  modules.get("APXUserBehaviourModule");
        if (obj != null) {
            launchIssueTime = obj.getJSONObject("observation_params").getInt("launch_issue_time");
        }
    }

    public int getMaxObservations() {
        return 50;
    }

    public List<Double> getTertiaryValues() {
        return tertiaryValues;
    }

    public List<Double> getObservedValues() {
        return observedValues;
    }

    public List<Double> getSecondaryValues() {
        return secondaryValues;
    }

    /**
     * key names the module and value names the parameter inside its observation_params; any
     * failure, including a call before configure or a missing module, yields null.
     */
    public Integer getObservationParam(String key, String value) {
        Integer intValue;
        try {
            JSONObject module = modules.get(key);
            intValue = module.getJSONObject("observation_params").getInt(value);
        }
        catch (Exception e) {
            DebugLog.debug("ApxObsController", "", e);
            intValue = null;
        }
        return intValue;
    }

    public void configure(HashMap<String, JSONObject> modules, double scale) {
        this.scale = scale;
        this.modules = modules;
        try {
            readLaunchIssueTime(modules);
        } catch (Exception e) {
            DebugLog.debug("ApxObsController", "", e);
        }
        // The crash reporter module is skipped by a case-insensitive name match. A module missing
        // enable, observations or a needed parameter throws; the exception is logged and the
        // remaining modules are still processed.
        for (Map.Entry<String, JSONObject> pair : modules.entrySet()) {
            JSONObject moduleObj = pair.getValue();
            if (pair.getKey().equalsIgnoreCase("APXCrashReporterModule"))
                continue;
            try {
                boolean moduleEnabled = moduleObj.getBoolean("enable");
                List<String> observationNames = parseObservationNames(moduleObj.getJSONArray("observations"));
                if (moduleEnabled) {
                    applyObservationParams(observationNames, moduleObj.getJSONObject("observation_params"));
                }
                for (String observationName : observationNames) {
                    // Disabled modules still record false flags here, which makes onTick skip
                    // their configs.
                    observationEnabled.put(CapabilityConfig.getMetricType(observationName), moduleEnabled);
                }
            }
            catch (Exception e) {
                DebugLog.warn("ApxObsController", "exception for: " + moduleObj);
                DebugLog.debug("ApxObsController", "", e);
            }
        }
    }

    // registerObservation registers an Observation with the ObservationController for
    // further processing (ticking)
    public void registerObservation(String name, Integer tick, Integer wait) {
        CapabilityConfig.MetricType observationCode = CapabilityConfig.getMetricType(name);
        if (observationCode != null) {
            observationEnabled.put(observationCode, true);
            // The tick and wait period decide how often the observation is run on each tick
            HashMap<String,Integer> config = null == (config = observationConfigs.get(observationCode)) ? new HashMap<String,Integer>() : config ;
            // Seeds the counter at 0 so maybeReport fires on the next tick; registering again
            // resets it.
            if (!CapabilityConfig.isMetricEnabled((CapabilityConfig.getMetricType(name))))
                lastTickTimes.put(observationCode, (long) 0);
            config.put("Tick", tick);
            config.put("WaitPeriod", wait);
            observationConfigs.put(observationCode, config);
        }
    }

    @Override
    public void onTick(long currentTick) {
        for (Map.Entry<CapabilityConfig.MetricType, HashMap<String,Integer>> observationAndConfig : observationConfigs.entrySet()) {
            if (!observationEnabled.get(observationAndConfig.getKey())) {
                continue;
            }

            HashMap<String,Integer> config = observationAndConfig.getValue();
            long tick = config.get("Tick");
            Integer waitPeriod = 0;
            if (CapabilityConfig.isMetricEnabled(observationAndConfig.getKey())) {
                waitPeriod = (null != config.get("WaitPeriod")) ? config.get("WaitPeriod") : 0;

                // For example, tick 5 and wait 12 start the observation at ticks 15, 20, 25 and so
                // on; tick 10 is a multiple but comes before the wait ends.
                if (currentTick % tick == 0 && currentTick >= waitPeriod) {
                    ThreadPoolManager.startObserving(observationAndConfig.getKey(), currentTick);
                }
            } else if (!observationAndConfig.getKey().equals(CapabilityConfig.MetricType.APP_HANG)) {
                maybeReport(observationAndConfig.getKey(), tick, currentTick);
            }
        }

    }

    /**
     * Runs when the counter is a multiple of tick and then advances it, so tick 3 fires on calls
     * 1, 4 and 7 counted from registration. Metrics without a counter are ignored.
     */
    private void maybeReport(CapabilityConfig.MetricType observationCode, Long tick, Long currentTick) {
        Long lastTick;
        if ((null != (lastTick = lastTickTimes.get(observationCode)))) {
            if (lastTick % tick == 0) {
                ThreadPoolManager.startObserving(observationCode, currentTick);
            }
            lastTickTimes.put(observationCode, lastTick + 1);
        }
    }

    /**
     * Drops the pending LaunchTimeError observation unless LAUNCH_TIME is flagged enabled; a
     * missing flag counts as disabled.
     */
    public void checkLaunchTimeError() {
        Boolean launchTimeEnabled = observationEnabled.get(CapabilityConfig.MetricType.LAUNCH_TIME);
        if (null == launchTimeEnabled || !launchTimeEnabled) {
            ApxController.getInstance().getEventStore().removeCurrentObservation("LaunchTimeError");
        }
    }

    /**
     * Keeps the text after the last separator, for example com.app.CpuObservation becomes
     * CpuObservation; text without a separator is returned unchanged.
     */
    private String stripPackage(String longClassString, Character separator) {
        String className = longClassString;
        int inx = className.lastIndexOf(separator);
        if (inx != -1)
            className = className.substring(inx + 1);
        return className;
    }

    private List<String> parseObservationNames(JSONArray observations) throws JSONException {
        List<String> observationNames = new ArrayList<>();
        for (int inx=0, len = observations.length(); inx < len; inx++) {
            observationNames.add(stripPackage(observations.getString(inx), '.'));
        }
        return observationNames;
    }

    /**
     * CapabilityConfig maps each observation name to the parameter names holding its tick and
     * wait. Observations with no tick parameter, or whose metric is disabled, are not registered.
     * A wait parameter that is named but absent from obsParams throws.
     */
    private void applyObservationParams(List<String> observations, JSONObject obsParams) throws JSONException {
        for (String observation : observations) {
            if (!CapabilityConfig.isMetricEnabled((CapabilityConfig.getMetricType(observation)))) {
                continue;
            }
            String tickTime, waitPeriod;
            Integer waitPeriodVal = 0;
            tickTime    = CapabilityConfig.closureTickTimes.get(observation);
            waitPeriod  = CapabilityConfig.initialWaitPeriods.get(observation);
            if (waitPeriod != null) {
                waitPeriodVal = obsParams.getInt(waitPeriod);
            }
            if (tickTime != null)
                registerObservation(observation,
                        obsParams.getInt(tickTime),
                        waitPeriodVal);
        }
    }

    /**
     * Scales by the value given to configure, for example 3000 times 0.1 gives 300.0; before any
     * launch_issue_time is read, it scales Integer.MAX_VALUE.
     */
    public Double getScaledLaunchIssueTime() {
        return (double)launchIssueTime * scale;
    }
}
