/*
 * Detects memory use that keeps climbing and reports low-memory levels. run follows the same
 * lifecycle as the other observers, then picks a path by API level. From Jelly Bean on,
 * trackMemoryLeak measures this process's own heap; earlier releases use checkMemory, which reads
 * the MEMORY monitoring sample. Each path publishes its current reading under MEMORY_LEAK through
 * the task listener and reads the previous reading of that type from the task registry. The result
 * of one run therefore depends on the reading stored by the one before it.
 */
package com.ixtelin.androidsdk.observers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.TaskRegistry;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.scheduler.NoOpRunnable;
import com.ixtelin.androidsdk.scheduler.ObservationController;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

import java.util.Date;
import java.util.HashMap;

public class MemoryLeakObserver extends NoOpRunnable {

    /**
     * These flags are static and nothing in this class resets them. trackMemoryLeak therefore
     * reports each level at most once per process, whichever instance runs.
     */
    private static boolean level1Reported = false;
    private static boolean level2Reported = false;

    private final TaskListener taskMonitor;

    /**
     * Used only by trackMemoryLeak, as the timestamp of the sample it stores and reports.
     */
    private long timestamp;

    private ApxController sdk       = ApxController.getInstance();
    private ObservationController healthConfig = sdk.getObservationController();

    public MemoryLeakObserver(TaskListener taskMonitor, long timestamp) {
        this.taskMonitor = taskMonitor;
        this.timestamp   = timestamp;
    }

    @Override
    public void run() {

        taskMonitor.bindThread(Thread.currentThread());

        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            taskMonitor.setState(0);

            try {

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    trackMemoryLeak();
                } else {
                    checkMemory();
                }

            } catch (Exception e) {
                DebugLog.debug("APXMemoryLeakObserver", "", e);
                return;
            }

            taskMonitor.setState(1);

        } catch (Exception stde) {
            DebugLog.debug("APXMemoryLeakObserver", "", stde);
            return;
        } finally {

            taskMonitor.setState(-1);
            taskMonitor.bindThread(null);
            Thread.interrupted();
        }
    }

    /**
     * Wraps the value and timestamp as a MetricSample and hands it to the listener as
     * observing-task info.
     */
    private void dispatchResult(CapabilityConfig.MetricType tag, Object value, Long timestamp) {
        MetricSample sample = new MetricSample(tag, value, timestamp);
        taskMonitor.setTaskInfo(TaskListener.TaskType.OBSERVING_TASK, sample);
    }

    private void checkMemory() {

        ApxController sdk = ApxController.getInstance();
        TaskRegistry manager = sdk.getTaskRegistry();
        MetricSample memorySample = manager.getMonitoringTask(CapabilityConfig.MetricType.MEMORY);

        if (memorySample != null) {

            // The previous MEMORY_LEAK sample is read before the current one is published below,
            // so it still holds the earlier reading.
            MetricSample previousSample = manager.getObservingTask(CapabilityConfig.MetricType.MEMORY_LEAK);

            dispatchResult(CapabilityConfig.MetricType.MEMORY_LEAK, memorySample.value, memorySample.timestamp);

            Double latestfootPrint = getFootprintPercent(memorySample);
            long latestTimestamp = memorySample.timestamp;
            Double previousfootPrint = getPreviousFootprint(previousSample);
            long previousTimestamp = getTimestamp(previousSample);

            // When the earlier sample has no value, the method stops here, with the current sample
            // already stored for the next run.
            if (previousfootPrint == null)
                return;

            Double latestFootPrintActual = getFootprint(memorySample);
            Double previousFootPrintActual = getFootprint(previousSample);

            // Integer limits divided by the time offset give doubles, scaled into the same time
            // units as the timestamps.
            double level1Limit = getLevel1Limit() / sdk.getTimeOffset();
            double level2Limit = getLevel2Limit() / sdk.getTimeOffset();

            // Example: footprints of 38% then 40%, 10 time units apart, give a rate of 0.2. With
            // max observations 100 the time remaining is 500. With limits of 300 for level2 and
            // 600 for level1, this reports Level1. A flat or falling footprint reports nothing.
            Double rateofFootprint = (latestfootPrint - previousfootPrint) / (latestTimestamp - previousTimestamp);
            if (rateofFootprint > 0) {
                Double timeRemainingToReachLimit = healthConfig.getMaxObservations() / rateofFootprint;
                // The slope uses raw values rather than percentages, so the reported rate is in
                // the sample's own units.
                Double memSlope = (latestFootPrintActual - previousFootPrintActual) / (latestTimestamp - previousTimestamp);

                // A time below level2Limit reports Level2. Otherwise a time below level1Limit
                // reports Level1. At or above level1Limit nothing is reported.
                if (timeRemainingToReachLimit < level2Limit) {
                    reportMemoryLeak("MemoryLowErrorLevel2", latestTimestamp, latestFootPrintActual, memSlope);
                } else if (timeRemainingToReachLimit < level1Limit) {
                    reportMemoryLeak("MemoryLowErrorLevel1", latestTimestamp, latestFootPrintActual, memSlope);
                }
            }
        }
    }

    private Integer getLevel2Limit() {
        return healthConfig.getObservationParam("APXHealthModule", "mem_leak_level2_limit");
    }

    private Integer getLevel1Limit() {
        return healthConfig.getObservationParam("APXHealthModule", "mem_leak_level1_limit");
    }

    private Double getFootprint(MetricSample sample) {
        return sample.value != null ? (Double) sample.value : null;
    }

    /**
     * Expresses the sample value as a percentage of the device's total memory. A null value throws
     * on unboxing.
     */
    private Double getFootprintPercent(MetricSample sample) {
        double val = (Double) sample.value;
        return val / sdk.getDeviceDetails().getTotalMemory() * 100;
    }

    /**
     * The previous sample's footprint as a percentage, like the latest one. Returns null when there
     * is no previous value.
     */
    private Double getPreviousFootprint(MetricSample sample) {
        Double previousValue = null;
        if (sample != null && sample.value != null) {
            previousValue = getFootprintPercent(sample);
        }
        return previousValue;
    }

    private long getTimestamp(MetricSample sample) {
        return sample.timestamp;
    }

    /**
     * Records the current raw footprint and its rate of change as traits. The event is dispatched
     * under the error name.
     */
    private void reportMemoryLeak(String error, long timestamp, Double latestFootPrintActual, Double memSlope) {

        HashMap<String, Object> trait = new HashMap<>();
        trait.put("current_memory_footprint", latestFootPrintActual);
        trait.put("rate_of_change", memSlope);

        TimeHelper timeUtil = TimeHelper.getInstance();

        Observation observation = new Observation(error, trait, timestamp, timeUtil.formatDate(new Date()));

        DebugLog.debug("APXMemoryLeakObserver", "Reporting MemoryLeak Observation: " + observation.toJsonString());

        sdk.dispatchEvent(error, observation);
    }

    /**
     * Example: a heap limit of 256 MiB with 192 MiB in use gives 75%. If the previous reading was
     * also above 70%, Level2 is reported once. After that, two readings above 50% can still report
     * Level1 once, because the Level2 branch no longer matches.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    private void trackMemoryLeak() {

        long timestamp = this.timestamp;

        Runtime runTime = Runtime.getRuntime();
        // Integer division by 1048576 floors the heap limit to whole MiB. Both readings are then
        // divided by this same value.
        long maxMemory = runTime.maxMemory() / 1048576L;
        // Used heap is allocated minus free, converted to MiB as a double.
        Double totalMemoryNow = (runTime.totalMemory() - runTime.freeMemory()) / 1.048576E06;
        Double memoryPercentage = totalMemoryNow / maxMemory * 100;

        MetricSample previousSample = sdk.getTaskRegistry().getObservingTask(CapabilityConfig.MetricType.MEMORY_LEAK);

        // The current reading is stored whether or not a previous one exists, so the very first
        // run only seeds the comparison.
        taskMonitor.setTaskInfo(TaskListener.TaskType.OBSERVING_TASK,
                new MetricSample(CapabilityConfig.MetricType.MEMORY_LEAK, totalMemoryNow, timestamp));

        if (previousSample != null) {

            Double previousMemery = (Double) previousSample.value;
            Double previousMemoryPercent = previousMemery / maxMemory * 100;

            // The slope is the change in MiB between the two runs, not divided by elapsed time.
            Double memSlope = totalMemoryNow - previousMemery;

            if (previousMemoryPercent > 70 && memoryPercentage > 70 && !level2Reported) {
                reportMemoryLeak("MemoryLowErrorLevel2", timestamp, totalMemoryNow, memSlope);
                level2Reported = true;
            } else if (previousMemoryPercent > 50 && memoryPercentage > 50 && !level1Reported) {
                reportMemoryLeak("MemoryLowErrorLevel1", timestamp, totalMemoryNow, memSlope);
                level1Reported = true;
            }

        }

    }
}
