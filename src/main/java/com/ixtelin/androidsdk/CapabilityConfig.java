/*
 * Holds the SDK's capability settings as static state, filled once by a static initializer when
 * the class first loads. Server-side capability names are tied to MetricType constants through a
 * private name table, and each metric type carries a default on/off flag. Further lists and maps
 * hold capability names, error type names, alert flags and the names of per-capability timing
 * settings. isMetricEnabled and getMetricType are the read paths, and callers may also change the
 * public collections directly.
 */
package com.ixtelin.androidsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CapabilityConfig {
    private static String TAG = "ApxCapabilities";

    /**
     * Only 17 of the MetricType constants get a default here, so types such as DISK or NAVIGATION
     * have no entry.
     */
    public static HashMap<MetricType, Boolean> enabledMetrics = new HashMap<>();
    /**
     * Alert flags keyed by capability name rather than by MetricType, so keys must match spellings
     * like "CPUUsage" exactly.
     */
    static HashMap<String, Boolean> alertEnabled = new HashMap<>();
    /**
     * Maps a capability name to the name of its closure tick time setting, for example
     * "MemoryLeak" to "mem_leak_closure_tick_time".
     */
    public static HashMap<String, String> closureTickTimes = new HashMap<>();
    /**
     * Only MemoryLeak and MemorySpike have an initial wait period setting name.
     */
    public static HashMap<String, String> initialWaitPeriods = new HashMap<>();
    public static List<String> errorTypes = new ArrayList<String>();
    public static List<String> capabilityNames = new ArrayList<String>();
    /**
     * Private, so lookups go only through getMetricType; a name can differ from its enum constant,
     * as with "CPUUsage" mapping to HIGH_CPU_USAGE.
     */
    private static HashMap<String, MetricType> metricsByName = new HashMap<>();
    static {
        // The static initializer runs once, before any static member of the class is first used,
        // so every collection is already filled when read.
        metricsByName.put("CPU", MetricType.CPU);
        metricsByName.put("Network", MetricType.NETWORK);
        metricsByName.put("Battery", MetricType.BATTERY);
        metricsByName.put("Memory", MetricType.MEMORY);
        metricsByName.put("NetworkStrength", MetricType.NETWORK_STRENGTH);
        metricsByName.put("Disk", MetricType.DISK);
        metricsByName.put("UIHierarchy", MetricType.UI_HIERARCHY);
        metricsByName.put("Crashes", MetricType.CRASHES);
        metricsByName.put("AppHang", MetricType.APP_HANG);
        metricsByName.put("EventResponsiveness", MetricType.EVENT_RESPONSIVENESS);
        metricsByName.put("ResponsivenessIssue", MetricType.RESPONSIVENESS_ISSUE);
        metricsByName.put("LaunchTime", MetricType.LAUNCH_TIME);
        metricsByName.put("LaunchTimeError", MetricType.LAUNCH_TIME_ERROR);
        metricsByName.put("MemoryLeak", MetricType.MEMORY_LEAK);
        metricsByName.put("MemorySpike", MetricType.MEMORY_SPIKE);
        metricsByName.put("CPUUsage", MetricType.HIGH_CPU_USAGE);
        metricsByName.put("BatteryUsage", MetricType.BATTERY_USAGE);
        metricsByName.put("SystemEvents", MetricType.SYSTEM_EVENTS);
        metricsByName.put("Navigation", MetricType.NAVIGATION);
        metricsByName.put("NetworkTask", MetricType.NETWORK_TASK);
        metricsByName.put("NetworkSendPackets", MetricType.NETWORK_SENT_PACKETS);
        metricsByName.put("NetworkReceivePackets", MetricType.NETWORK_RECEIVE_PACKETS);
        metricsByName.put("NetworkSendBytes", MetricType.NETWORK_SENT_BYTES);
        metricsByName.put("NetworkReceiveBytes", MetricType.NETWORK_RECEIVE_BYTES);
        metricsByName.put("MemoryResident", MetricType.MEMORY_RESIDENT);
        metricsByName.put("MemoryResidentPeak", MetricType.MEMORY_RESIDENT_PEAK);
        metricsByName.put("MemoryVirtual", MetricType.MEMORY_VIRTUAL);
        metricsByName.put("CPUUser", MetricType.CPU_USER);
        metricsByName.put("CPUSystem", MetricType.CPU_SYSTEM);
        metricsByName.put("BatteryUser", MetricType.BATTERY_USER);

        // Several of these defaults are true and several are false; a metric without an entry is
        // reported as disabled by isMetricEnabled.
        enabledMetrics.put(MetricType.CPU, true);
        enabledMetrics.put(MetricType.NETWORK, true);
        enabledMetrics.put(MetricType.BATTERY, true);
        enabledMetrics.put(MetricType.MEMORY, true);
        enabledMetrics.put(MetricType.NETWORK_STRENGTH, true);
        enabledMetrics.put(MetricType.UI_HIERARCHY, false);
        enabledMetrics.put(MetricType.CRASHES, false);
        enabledMetrics.put(MetricType.APP_HANG, true);
        enabledMetrics.put(MetricType.EVENT_RESPONSIVENESS, false);
        enabledMetrics.put(MetricType.RESPONSIVENESS_ISSUE, false);
        enabledMetrics.put(MetricType.LAUNCH_TIME, false);
        enabledMetrics.put(MetricType.LAUNCH_TIME_ERROR, false);
        enabledMetrics.put(MetricType.MEMORY_LEAK, true);
        enabledMetrics.put(MetricType.MEMORY_SPIKE,  true);
        enabledMetrics.put(MetricType.HIGH_CPU_USAGE, true);
        enabledMetrics.put(MetricType.BATTERY_USAGE, true);
        enabledMetrics.put(MetricType.USER_CUSTOM_INFO, false);

        // Insertion order is kept because this is an ArrayList.
        capabilityNames.add("CPU");
        capabilityNames.add("Network");
        capabilityNames.add("Battery");
        capabilityNames.add("UIHierarchy");
        capabilityNames.add("Crashes");
        capabilityNames.add("Memory");
        capabilityNames.add("EventResponsiveness");
        capabilityNames.add("NetworkStrength");

        alertEnabled.put("MemoryLeak", true);
        alertEnabled.put("MemorySpike", true);
        alertEnabled.put("CPUUsage", true);

        errorTypes.add("HeavyCPUUsageErrorLevel1");
        errorTypes.add("HeavyCPUUsageErrorLevel2");
        errorTypes.add("MemoryLowErrorLevel1");
        errorTypes.add("MemoryLowErrorLevel2");
        errorTypes.add("MemorySpikeError");
        errorTypes.add("LaunchTimeError");
        errorTypes.add("Crashes");
        errorTypes.add("APXCustomError");
        errorTypes.add("SlowResponsivenessError");
        errorTypes.add("UIThreadBusyError");

        closureTickTimes.put("MemorySpike", "mem_spike_closure_tick_time");
        closureTickTimes.put("MemoryLeak", "mem_leak_closure_tick_time");
        closureTickTimes.put("CPUUsage", "cpu_usage_closure_tick_time");
        closureTickTimes.put("LaunchTime", "launch_closure_tick_time");
        closureTickTimes.put("EventResponsiveness", "responsiveness_closure_tick_time");
        closureTickTimes.put("AppHang", "app_hang_ui_change_closure_tick_time");

        initialWaitPeriods.put("MemoryLeak", "mem_leak_initial_wait_period");
        initialWaitPeriods.put("MemorySpike", "mem_spike_initial_wait_period");
    }

    /**
     * Some constants have no entry in metricsByName, such as USER_CUSTOM_INFO, TICK and DATA, so
     * getMetricType never returns them.
     */
    public enum MetricType {
        CPU, NETWORK, BATTERY, MEMORY, NETWORK_STRENGTH, DISK, UI_HIERARCHY,
        CRASHES, APP_HANG,
        EVENT_RESPONSIVENESS, RESPONSIVENESS_ISSUE,
        LAUNCH_TIME, LAUNCH_TIME_ERROR,
        MEMORY_LEAK, MEMORY_SPIKE,
        HIGH_CPU_USAGE, BATTERY_USAGE, USER_CUSTOM_INFO,
        SYSTEM_EVENTS, NAVIGATION,
        NETWORK_TASK, NETWORK_SENT_PACKETS, NETWORK_RECEIVE_PACKETS, NETWORK_SENT_BYTES, NETWORK_RECEIVE_BYTES,
        MEMORY_RESIDENT, MEMORY_RESIDENT_PEAK, MEMORY_VIRTUAL, CPU_USER, CPU_SYSTEM, BATTERY_USER,
        TIME, TICK, EVENTS, NETWORK_TYPE, TASK, TASK_TYPE, DATA
    }

    /**
     * Checking containsKey first stops get from returning null and failing on unboxing. For
     * example, DISK has no entry and gives false, and UI_HIERARCHY is present but mapped to false,
     * so it also gives false.
     */
    public static boolean isMetricEnabled(MetricType metricType) {
        return enabledMetrics.containsKey(metricType) && enabledMetrics.get(metricType).booleanValue();
    }

    /**
     * Returns null for any name not in the table, and the match is case-sensitive, so "cpu" gives
     * null while "CPU" gives MetricType.CPU.
     */
    public static MetricType getMetricType(String name) {
        return metricsByName.get(name);
    }
}
