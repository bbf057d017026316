/*
 * Detects sudden memory growth above a footprint threshold and reports it as a warning or an
 * error. Each run stores the current MEMORY sample under MEMORY_SPIKE and compares it with the
 * previous one. It then adds the footprint percentage to one of two static windows, chosen by
 * growth rate. The windows are shared by every instance and build up across runs. A window is
 * reported and cleared once its last sample is more than GAP_TIME behind the current timestamp.
 * Both windows are cleared whenever the footprint falls below the threshold. run wraps this in the
 * same bind, state and interrupt handling as the other observers.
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

public class MemorySpikeObserver extends NoOpRunnable {

    /**
     * Static, so spike windows carry over between runs and instances.
     */
    private static SpikeWindow errorWindow = new SpikeWindow();
    private static SpikeWindow warningWindow = new SpikeWindow();

    private final TaskListener taskMonitor;

    private long timestamp;

    private ApxController sdk = ApxController.getInstance();
    private ObservationController healthConfig = sdk.getObservationController();

    public MemorySpikeObserver(TaskListener taskMonitor, long timestamp) {
        this.taskMonitor = taskMonitor;
        this.timestamp = timestamp;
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

                checkMemorySpike();

            } catch (Exception e) {
                DebugLog.debug("APXMemorySpikeObserver", "", e);
                return;
            }

            taskMonitor.setState(1);

        } catch (Exception stde) {
            DebugLog.debug("APXMemorySpikeObserver", "", stde);
            return;
        } finally {

            taskMonitor.setState(-1);
            taskMonitor.bindThread(null);
            Thread.interrupted();
        }
    }

    private void dispatchResult(CapabilityConfig.MetricType tag, Object value, Long timestamp) {
        MetricSample sample = new MetricSample(tag, value, timestamp);
        taskMonitor.setTaskInfo(TaskListener.TaskType.OBSERVING_TASK, sample);
    }

    private void checkMemorySpike() {

        TaskRegistry manager = sdk.getTaskRegistry();
        MetricSample memoryInfo = manager.getMonitoringTask(CapabilityConfig.MetricType.MEMORY);
        // The previous spike sample is read before dispatchResult publishes the current one, so it
        // still holds the earlier reading.
        MetricSample previousMemInfo = manager.getObservingTask(CapabilityConfig.MetricType.MEMORY_SPIKE);

        if (memoryInfo != null) {

            dispatchResult(CapabilityConfig.MetricType.MEMORY_SPIKE, memoryInfo.value, memoryInfo.timestamp);

            if (previousMemInfo != null) {

                Double footPrint = (Double) memoryInfo.value;
                Double previousFootPrint = (Double) previousMemInfo.value;
                long timestamp = memoryInfo.timestamp;

                int minFootprintLimit = getFootprintLimit();


                long memory = Runtime.getRuntime().maxMemory();
                // This is the heap limit in MiB. The footprint percentage treats the sample value
                // as MiB: 128 against 256 gives 50%.
                Double totalMemory = memory / 1.048576E06;

                Double footprintPercent = 100 * footPrint / totalMemory;
                // Below the footprint threshold, both windows are dropped without being reported.
                if (footprintPercent < minFootprintLimit) {

                    errorWindow.reset();
                    warningWindow.reset();

                } else {

                    int warningLimit = getWarningLimit();
                    int errorLimit = getErrorLimit();

                    // Growth per time unit, multiplied by 10. For example, 120 to 130 over 5 units
                    // gives 20. With an error limit of 15 that counts as an error sample.
                    // Otherwise it is checked against the warning limit.
                    Double memorySpike = (footPrint - previousFootPrint) * 10 / (memoryInfo.timestamp - previousMemInfo.timestamp);
                    if (memorySpike > errorLimit) {
                        DebugLog.debug("APXMemorySpikeObserver", "Capturing Memory Spike error");
                        errorWindow.addSample(footprintPercent, timestamp);
                    } else if (memorySpike > warningLimit) {
                        DebugLog.debug("APXMemorySpikeObserver", "Capturing Memory Spike warning");
                        warningWindow.addSample(footprintPercent, timestamp);
                    }

                    // a window is reported and reset once its last spike sample is older than GAP_TIME
                    int GAP_TIME = 50;

                    // count > 0 keeps an empty window, whose endTime is 0, from being reported. A
                    // window holding one sample has zero duration, so it is cleared without a
                    // report.
                    if ((timestamp - errorWindow.endTime) > GAP_TIME && errorWindow.count > 0) {
                        long totalTime = errorWindow.endTime - errorWindow.startTime;
                        if (totalTime != 0)
                            reportSpike("MemorySpikeError", totalTime, errorWindow);
                        errorWindow.reset();
                    }
                    if ((timestamp - warningWindow.endTime) > GAP_TIME && warningWindow.count > 0) {
                        long totalTime = warningWindow.endTime - warningWindow.startTime;
                        if (totalTime != 0)
                            reportSpike("MemorySpikeWarning", totalTime, warningWindow);
                        warningWindow.reset();
                    }

                }

            }
        }

    }

    private int getErrorLimit() {
        return healthConfig.getObservationParam("APXHealthModule", "mem_spike_error_limit");
    }

    private int getWarningLimit() {
        return healthConfig.getObservationParam("APXHealthModule", "mem_spike_warning_limit");
    }

    /**
     * Falls back to 50 percent when the parameter is absent.
     */
    private int getFootprintLimit() {
        Integer limit;
        limit = healthConfig.getObservationParam("APXHealthModule", "mem_spike_observation_footprint_limit");
        return limit != null ? limit : 50;
    }

    /**
     * The spike is the rise in footprint percentage from the first to the last sample in the
     * window. Only a positive rise is dispatched. The period is scaled by the time offset, and the
     * window's end time becomes the observation timestamp.
     */
    private void reportSpike(String error, long totalTime, SpikeWindow window) {

        long timestamp = window.endTime;
        Double firstValue = window.start;
        Double memorySpike = window.getDelta();

        if (memorySpike > 0) {

            HashMap<String, Object> trait = new HashMap<>();
            trait.put("memory_spike", memorySpike);
            trait.put("starting_memory_footprint", firstValue);
            trait.put("spike_period", totalTime * sdk.getTimeOffset());

            TimeHelper timeUtil = TimeHelper.getInstance();

            Observation observation = new Observation(error, trait, timestamp, timeUtil.formatDate(new Date()));

            DebugLog.debug("APXMemorySpikeObserver", "Reporting MemorySpike Observation: " + observation.toJsonString());

            sdk.dispatchEvent(error, observation);
        } else {
            DebugLog.debug("APXMemorySpikeObserver", "Discarding MemorySpike Observation as the spike difference is -ve: " + memorySpike);
        }
    }

    /**
     * Accumulates one run of spike samples. start == 0 and startTime == 0 mean no sample yet,
     * which is why reset puts them back to zero.
     */
    private static class SpikeWindow {
        Double start, last;
        long startTime, endTime;
        int count;

        SpikeWindow() {
            reset();
        }

        /**
         * The first sample sets both start and last. Later samples move only last, endTime and
         * count, and startTime keeps the first timestamp.
         */
        void addSample(Double value, long timestamp) {
            if (start == 0) { //We are starting a new spike
                start = value;
                last = value;
            } else last = value;

            endTime = timestamp;
            count++;
            startTime = (startTime == 0) ? timestamp : startTime;
        }

        Double getDelta() {
            return last - start;
        }

        void reset() {
            start = 0.0;
            last = 0.0;
            startTime = 0L;
            endTime = 0L;
            count = 0;
        }
    }
}
