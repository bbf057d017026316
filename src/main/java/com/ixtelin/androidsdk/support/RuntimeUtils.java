/*
 * Shared helpers for the SDK: a lazily created singleton that maps metric types to fixed names,
 * plus small utilities for rendering stack traces, dropping null map values and comparing integers
 * by an operator string. The name table is filled once in the private constructor and only read
 * afterwards.
 */
package com.ixtelin.androidsdk.support;

import com.ixtelin.androidsdk.CapabilityConfig;

import java.util.HashMap;

public class RuntimeUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RuntimeUtils instance = null;
    /**
     * Holds one entry per metric type listed in the constructor; a type left out gets null from
     * getMetricName.
     */
    private HashMap<CapabilityConfig.MetricType, String> metricNames;

    // ***************************************************************************
    // *************************** CONSTRUCTOR ***********************************
    // ***************************************************************************
    private RuntimeUtils() {
        // Some names differ from the enum spelling, e.g. HIGH_CPU_USAGE maps to "CPUUsage" and
        // NETWORK_SENT_PACKETS to "NetworkSendPackets", so callers must use this table rather than
        // derive names from the enum.
        this.metricNames = new HashMap<>();
        metricNames.put(CapabilityConfig.MetricType.CPU, "CPU");
        metricNames.put(CapabilityConfig.MetricType.NETWORK, "Network");
        metricNames.put(CapabilityConfig.MetricType.BATTERY, "Battery");
        metricNames.put(CapabilityConfig.MetricType.MEMORY, "Memory");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_STRENGTH, "NetworkStrength");
        metricNames.put(CapabilityConfig.MetricType.DISK, "Disk");
        metricNames.put(CapabilityConfig.MetricType.UI_HIERARCHY, "UIHierarchy");
        metricNames.put(CapabilityConfig.MetricType.CRASHES, "Crashes");
        metricNames.put(CapabilityConfig.MetricType.APP_HANG, "AppHang");
        metricNames.put(CapabilityConfig.MetricType.EVENTS, "Events");
        metricNames.put(CapabilityConfig.MetricType.EVENT_RESPONSIVENESS, "EventResponsiveness");
        metricNames.put(CapabilityConfig.MetricType.RESPONSIVENESS_ISSUE, "ResponsivenessIssue");
        metricNames.put(CapabilityConfig.MetricType.LAUNCH_TIME, "LaunchTime");
        metricNames.put(CapabilityConfig.MetricType.LAUNCH_TIME_ERROR, "LaunchTimeError");
        metricNames.put(CapabilityConfig.MetricType.MEMORY_LEAK, "MemoryLeak");
        metricNames.put(CapabilityConfig.MetricType.MEMORY_SPIKE, "MemorySpike");
        metricNames.put(CapabilityConfig.MetricType.HIGH_CPU_USAGE, "CPUUsage");
        metricNames.put(CapabilityConfig.MetricType.BATTERY_USAGE, "BatteryUsage");
        metricNames.put(CapabilityConfig.MetricType.SYSTEM_EVENTS, "SystemEvents");
        metricNames.put(CapabilityConfig.MetricType.NAVIGATION, "Navigation");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_TYPE, "NetworkType");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_TASK, "NetworkTask");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_SENT_PACKETS, "NetworkSendPackets");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_RECEIVE_PACKETS, "NetworkReceivePackets");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_SENT_BYTES, "NetworkSendBytes");
        metricNames.put(CapabilityConfig.MetricType.NETWORK_RECEIVE_BYTES, "NetworkReceiveBytes");
        metricNames.put(CapabilityConfig.MetricType.MEMORY_RESIDENT, "MemoryResident");
        metricNames.put(CapabilityConfig.MetricType.MEMORY_RESIDENT_PEAK, "MemoryResidentPeak");
        metricNames.put(CapabilityConfig.MetricType.MEMORY_VIRTUAL, "MemoryVirtual");
        metricNames.put(CapabilityConfig.MetricType.CPU_USER, "CPUUser");
        metricNames.put(CapabilityConfig.MetricType.CPU_SYSTEM, "CPUSystem");
        metricNames.put(CapabilityConfig.MetricType.BATTERY_USER, "BatteryUser");
    }

    public static RuntimeUtils getInstance() {
        if (instance == null) {
            instance = new RuntimeUtils();
        }
        return instance;
    }

    /**
     * Returns null for a type with no entry and logs a warning, which shows only when DebugLog is
     * enabled.
     */
    public String getMetricName(CapabilityConfig.MetricType metricType) {
        String name = metricNames.get(metricType);
        if (name == null) {
            DebugLog.warn("ApxUtils", "getApxConstantForEnum: " + metricType);
        }
        return name;
    }

    // ***************************************************************************
    // ****************************** HELPERS ************************************
    // ***************************************************************************

    public String stackTraceToString(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append(throwable).append("\n");

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        int len = stackTraceElements.length;
        int index = 0;
        for (StackTraceElement element : stackTraceElements) {
            sb.append("\tat ").append(element);
            // Adds a newline between frames only, so the result does not end with one.
            if (index != len - 1) {
                sb.append("\n");
            }
            index += 1;
        }
        return sb.toString();
    }

    /**
     * Same layout as stackTraceToString, but headed by the thread's toString and taking the frames
     * as a separate argument; an empty array leaves just the header and its newline.
     */
    public String threadStackToString(Thread thread, StackTraceElement[] threadStack) {
        StringBuilder sb = new StringBuilder();
        sb.append(thread.toString() + "\n");

        int len = threadStack.length;
        int index = 0;
        for (StackTraceElement element : threadStack) {
            sb.append("\tat ").append(element);
            if (index != len - 1) {
                sb.append("\n");
            }
            index += 1;
        }
        return sb.toString();
    }

    /**
     * Returns a new map without the null values: a null source gives null, an empty one an empty
     * map, and {a=1, b=null} becomes {a=1}. A null key with a non-null value is kept, since
     * HashMap allows it.
     */
    public HashMap<String, String> copyNonNullEntries(HashMap<String, String> source) {
        if (source == null) {
            return null;
        }

        HashMap<String, String> dest = new HashMap<>();
        for (String key : source.keySet()) {
            String value = source.get(key);
            if (value == null) {
                continue;
            } else {
                dest.put(key, value);
            }

        }
        return dest;
    }

    /**
     * Only the five exact strings are recognized, so compareWithOperator(3, 5, "<=") is true while
     * "==" or "!=" returns false; a null operator throws NullPointerException from the string
     * switch.
     */
    public boolean compareWithOperator(int first, int second, String operator) {
        switch(operator) {
            case "=":
                return first == second;
            case ">=":
                return first >= second;
            case "<=":
                return first <= second;
            case ">":
                return first > second;
            case "<":
                return first < second;
            default:
                return false;
        }
    }
}
