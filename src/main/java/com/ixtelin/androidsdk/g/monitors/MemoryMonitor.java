/*
 * Takes one reading of this process's used Java heap per run on a background-priority thread. It
 * passes the reading to the TaskListener as a sample and adds it to class-wide totals, which
 * reportAverage later averages into one sample for ApxController. Listener states follow 0 before
 * sampling, 1 on success and -1 on every exit.
 */
package com.ixtelin.androidsdk.g.monitors;

import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.monitor.SuperMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

public class MemoryMonitor extends SuperMonitor{
    private final TaskListener listener;
    private long interval;
    /**
     * Shared by all instances; only run adds to them, so the average spans every run since class
     * load.
     */
    private static Double totalMemory = 0d;
    private static int sampleCount = 0;

    public MemoryMonitor(TaskListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public void run() {
        listener.bindThread(Thread.currentThread());
        try{
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            listener.setState(0);

            try {
                if(Thread.interrupted()){
                    throw new InterruptedException();
                }

                Double memStats = readUsedMemory();

                totalMemory+=memStats;
                sampleCount++;

                MetricSample ms = new MetricSample(CapabilityConfig.MetricType.MEMORY, memStats, interval);
                listener.setTaskInfo(TaskListener.TaskType.MONITORING_TASK, ms);

            } catch (Exception e) {
                DebugLog.debug("APXMemoryMonitor", "", e);
                // The early return skips setState(1) but not the finally block.
                return;
            }

            listener.setState(1);
        }catch(Exception eO){
            DebugLog.debug("APXMemoryMonitor", "", eO);
        }finally{
            listener.setState(-1);
            listener.bindThread(null);
            // clear any pending interrupt
            Thread.interrupted();
        }
    }

    private Double readUsedMemory() {
        Runtime info = Runtime.getRuntime();
        // Used heap is allocated memory minus free memory, in MiB: 64 MiB total with 16 MiB free
        // gives 48.0.
        return ((info.totalMemory() - info.freeMemory())/(1024d*1024d));
    }

    public static void reportAverage(long timestamp){
        // This is NaN when no sample has been taken yet.
        Double memoryAverage = totalMemory/sampleCount;
        MetricSample ms = new MetricSample(CapabilityConfig.MetricType.MEMORY, memoryAverage, timestamp);
        ApxController.getInstance().addSample(timestamp, ms);
    }
}
