/*
 * Each run collects a traffic summary string from TrafficMonitor on a background-priority thread.
 * It reports the string as a NETWORK sample both directly to ApxController and to the
 * TaskListener. Unlike the CPU and memory monitors, it keeps no running totals, so there is
 * nothing to average later. Listener states go 0 before sampling, 1 on success and -1 on every
 * exit.
 */
package com.ixtelin.androidsdk.g.monitors.network;

import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.monitor.SuperMonitor;
import com.ixtelin.androidsdk.metrics.system.TrafficMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

public class NetworkMonitor extends SuperMonitor {

    private final TaskListener listener;
    private long interval;


    public NetworkMonitor(TaskListener listener, long interval) {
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

                String networkStats = new TrafficMonitor().getTrafficInfo();

                MetricSample ms = new MetricSample(CapabilityConfig.MetricType.NETWORK, networkStats, interval);
                // interval is passed as addSample's first argument, the position the reportAverage
                // methods use for a timestamp.
                ApxController.getInstance().addSample(interval, ms);
                listener.setTaskInfo(TaskListener.TaskType.MONITORING_TASK, ms);

            } catch (Exception e) {
                DebugLog.debug("APXNetworkMonitor", "", e);
                // Any failure, including an interrupt detected just above, ends the run here
                // without state 1.
                return;
            }

            listener.setState(1);
        }catch(Exception eO){
            DebugLog.debug("APXNetworkMonitor", "", eO);
        }finally{
            listener.setState(-1);
            listener.bindThread(null);
            // clear any pending interrupt
            Thread.interrupted();
        }
    }
}
