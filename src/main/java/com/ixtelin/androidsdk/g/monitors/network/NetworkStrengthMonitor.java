/*
 * Each run makes sure DeviceBandwidthSampler is sampling, then reads the highest bandwidth
 * NetworkStrengthTracker has seen. It hands that value to the TaskListener as a NETWORK_STRENGTH
 * sample. The value is kept in a static field so reportAverage can send the latest reading, not an
 * average, to ApxController.
 */
package com.ixtelin.androidsdk.g.monitors.network;

import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.monitor.SuperMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

public class NetworkStrengthMonitor extends SuperMonitor {
    private final TaskListener listener;
    private long interval;
    /**
     * Holds the last maximum read by any instance; it stays 0 until a run succeeds.
     */
    private static Double strength = 0d;

    public NetworkStrengthMonitor(TaskListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public void run() {
        listener.bindThread(Thread.currentThread());
        try{
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (Thread.interrupted()){
                throw new InterruptedException();
            }

            listener.setState(0);

            try {
                if(Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // Only the first call in the process starts sampling; later calls just raise the
                // sampler's start count.
                DeviceBandwidthSampler.getInstance().start();
                // The value is in kbps, since bytes per ms times 8 is kilobits per second: 2000
                // bytes in 1000 ms gives 16. It stays 0 until the sampler's second tick, about a
                // second after starting, and it never decreases.
                strength = NetworkStrengthTracker.getInstance().getMaxBandwidth();

                MetricSample ms = new MetricSample(CapabilityConfig.MetricType.NETWORK_STRENGTH, strength, interval);
                listener.setTaskInfo(TaskListener.TaskType.MONITORING_TASK, ms);

            } catch (Exception e) {
                DebugLog.debug("APXNetworkStrengthMonitor", "", e);
                return;
            }

            listener.setState(1);
        }catch(Exception eO){
            DebugLog.debug("APXNetworkStrengthMonitor", "", eO);
        }finally{
            listener.setState(-1);
            listener.bindThread(null);
            // clear any pending interrupt
            Thread.interrupted();
        }
    }

    public static void reportAverage(long timestamp){
        MetricSample ms = new MetricSample(CapabilityConfig.MetricType.NETWORK_STRENGTH, strength, timestamp);
        ApxController.getInstance().addSample(timestamp, ms);
    }
}
