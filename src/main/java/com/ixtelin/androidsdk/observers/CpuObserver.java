/*
 * Checks the most recent CPU monitoring sample and reports heavy CPU use once enough high readings
 * have built up. run registers the current thread with the task listener, lowers its priority,
 * sets state 0, runs checkCpuUsage, then sets state 1. Its finally block then sets state -1,
 * unbinds the thread and clears the interrupt flag, so any failure is only logged. checkCpuUsage
 * sorts each sample into one of three lists held by the observation controller. These lists
 * outlive each run, so the decision to report depends on earlier runs as well as the current
 * sample.
 */
package com.ixtelin.androidsdk.observers;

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
import java.util.List;

public class CpuObserver extends NoOpRunnable {

    private final TaskListener taskMonitor;

    private long startTime;

    /**
     * Both references are captured when the object is built. checkCpuUsage fetches the controller
     * again for its lists, while the limit getters use this field.
     */
    private ApxController sdk       = ApxController.getInstance();
    private ObservationController healthConfig = sdk.getObservationController();

    public CpuObserver(TaskListener taskMonitor, long startTime) {
        this.taskMonitor = taskMonitor;
        this.startTime = startTime;
    }

    @Override
    public void run() {

        // The thread is bound before any work, and the finally block always unbinds it, even when
        // a step throws.
        taskMonitor.bindThread(Thread.currentThread());

        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Thread.interrupted() also clears the flag. Throwing here sends control to the outer
            // catch, which logs and returns with state already reset by finally.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            taskMonitor.setState(0);

            try {

                // The check is repeated after state 0 is set, so an interrupt that arrives between
                // the two steps still skips the CPU check.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                checkCpuUsage();

            } catch (Exception e) {
                DebugLog.debug("APXCPUObserver", "", e);
                return;
            }

            taskMonitor.setState(1);

        } catch (Exception stde) {
            DebugLog.debug("APXCPUObserver", "", stde);
            return;
        } finally {

            taskMonitor.setState(-1);
            taskMonitor.bindThread(null);
            // This clears any interrupt still pending so it does not carry over to whatever runs
            // next on this thread.
            Thread.interrupted();
        }
    }

    /**
     * Adds the values by index. An empty list gives 0.0.
     */
    private Double sum(List<Double> buffer) {
        Double error = 0.0;
        for (int i = 0, N = buffer.size(); i < N; i++) error += buffer.get(i);
        return error;
    }

    /**
     * A null or empty list returns 0.0 instead of dividing by a zero size.
     */
    private Double average(List<Double> buffer) {
        Double error = 0.0;
        if (buffer != null && !buffer.isEmpty()) {
            error = sum(buffer) / buffer.size();
        }
        return error;
    }

    /**
     * Example with level1 limit 50, level2 limit 80 and sample count 5: a reading of 30 goes to
     * the tertiary list, 60 to the observed list and 90 to the secondary list. Six secondary
     * readings report Level2 with their mean and clear only that list. Four observed plus two
     * secondary readings report Level1 with the mean of all six and clear both lists. Six tertiary
     * readings clear all three lists without reporting.
     */
    private void checkCpuUsage() {

        ObservationController healthConfig = sdk.getObservationController();
        TaskRegistry manager = sdk.getTaskRegistry();
        MetricSample cpuSample = manager.getMonitoringTask(CapabilityConfig.MetricType.CPU);

        if (cpuSample != null) {

            // The cast expects a Double value; any other type throws and is logged by run.
            Double cpuUsage = (Double) cpuSample.value;
            long timestamp = cpuSample.timestamp;

            List<Double> tertiaryErrorBuffer = healthConfig.getTertiaryValues();
            List<Double> errorBuffer = healthConfig.getObservedValues();
            List<Double> strictErrorBuffer = healthConfig.getSecondaryValues();

            int cpuUsageSampleCount = getSampleCount();

            // NaN samples are not bucketed
            if (!Double.isNaN(cpuUsage)) {
                // The limits are compared in order, so a value equal to a limit falls into the
                // next, higher list.
                if (cpuUsage < getLevel1Limit()) {
                    tertiaryErrorBuffer.add(cpuUsage);
                } else if (cpuUsage < getLevel2Limit()) {
                    errorBuffer.add(cpuUsage);
                } else {
                    strictErrorBuffer.add(cpuUsage);
                }
            }

            if (strictErrorBuffer.size() > cpuUsageSampleCount) {
                Double averageCpuUsage = average(strictErrorBuffer);
                reportCpuUsage("HeavyCPUUsageErrorLevel2", averageCpuUsage, timestamp);
                DebugLog.debug("APXCPUObserver", String.format("Reported cpuUsage above %d error average: %f", getLevel2Limit(), averageCpuUsage));
                strictErrorBuffer.clear();
            } else if (errorBuffer.size() + strictErrorBuffer.size() > cpuUsageSampleCount) {
                Double previousAverage = sum(errorBuffer);
                Double currentAverage = sum(strictErrorBuffer);
                Double averageCpuUsage = (previousAverage + currentAverage) / (errorBuffer.size() + strictErrorBuffer.size());
                reportCpuUsage("HeavyCPUUsageErrorLevel1", averageCpuUsage, timestamp);
                DebugLog.debug("APXCPUObserver", String.format("Reported cpuUsage above %d error average: %f", getLevel1Limit(), averageCpuUsage));
                errorBuffer.clear();
                strictErrorBuffer.clear();
            } else if (tertiaryErrorBuffer.size() > cpuUsageSampleCount) {
                tertiaryErrorBuffer.clear();
                errorBuffer.clear();
                strictErrorBuffer.clear();
            }
        }
    }

    private Integer getSampleCount() {
        return healthConfig.getObservationParam("APXHealthModule", "cpu_usage_sample_count");
    }

    private Integer getLevel2Limit() {
        return healthConfig.getObservationParam("APXHealthModule", "cpu_usage_level2_limit");
    }

    private Integer getLevel1Limit() {
        return healthConfig.getObservationParam("APXHealthModule", "cpu_usage_level1_limit");
    }

    /**
     * The sample's timestamp is kept, while the formatted date is the wall-clock time of
     * reporting. The error name is used both as the observation name and as the dispatch tag.
     */
    private void reportCpuUsage(String error, Double value, long timestamp) {

        HashMap<String, Object> trait = new HashMap<>();
        trait.put("average_cpu_usage", value);

        TimeHelper timeUtil = TimeHelper.getInstance();

        Observation observation = new Observation(error, trait, timestamp, timeUtil.formatDate(new Date()));

        DebugLog.debug("APXCPUObserver", observation.toJsonString());

        sdk.dispatchEvent(error, observation);
    }
}
