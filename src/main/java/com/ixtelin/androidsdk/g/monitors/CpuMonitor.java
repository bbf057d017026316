/*
 * Takes one CPU usage reading per run on a background-priority thread. It passes the reading to
 * the TaskListener as a monitoring sample and adds it to class-wide running totals, which
 * reportAverage later turns into one averaged sample for ApxController. The listener sees state 0
 * before sampling, 1 after a successful sample and -1 on every exit. The running thread stays
 * bound to the listener only for the length of the run.
 */
package com.ixtelin.androidsdk.g.monitors;

import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.monitor.SuperMonitor;
import com.ixtelin.androidsdk.metrics.system.CpuUsageMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

import java.util.ArrayList;

public class CpuMonitor extends SuperMonitor {
    private final TaskListener listener;
    private long interval;
    /**
     * Shared by every instance and built at class load from the controller's context and this
     * process id, so ApxController.getContext() must already be usable when the class first loads.
     */
    private static CpuUsageMonitor cpuReader = new CpuUsageMonitor(ApxController.getContext(), android.os.Process.myPid());

    /**
     * Running sum and count shared by all instances; only run adds to them, so they cover every
     * sample since class load.
     */
    private static Double totalCpu = 0d;
    private static int sampleCount = 0;

    public CpuMonitor(TaskListener listener, long interval) {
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

                Double cpuUsage = readCpuUsage();
                totalCpu += cpuUsage;
                sampleCount++;

                MetricSample ms = new MetricSample(CapabilityConfig.MetricType.CPU, cpuUsage, interval);
                listener.setTaskInfo(TaskListener.TaskType.MONITORING_TASK, ms);

            } catch (Exception e) {
                DebugLog.debug("APXCPUMonitor", "", e);
                // Returning here skips setState(1), but the finally block still sets -1 and
                // unbinds the thread.
                return;
            }

            listener.setState(1);
        }catch(Exception eO){
            DebugLog.debug("APXCPUMonitor", "", eO);
        }finally{
            listener.setState(-1);
            listener.bindThread(null);
            // clear any pending interrupt
            Thread.interrupted();
        }
    }

    private Double readCpuUsage() {
        Double memory = 0d;
        ArrayList<String> measures = cpuReader.getCpuUsage();
        // the usage value is the third entry
        if(!(measures==null || measures.size()<3)){
             memory =  Double.parseDouble((measures.get(2)));
        }
        return memory;
    }

    public static void reportAverage(long timestamp){
        // This is the mean of every sample since class load; with no samples it is 0.0/0, which is
        // NaN.
        Double cpuAverage = totalCpu/sampleCount;
        MetricSample ms = new MetricSample(CapabilityConfig.MetricType.CPU, cpuAverage, timestamp);
        ApxController.getInstance().addSample(timestamp, ms);
    }

}
