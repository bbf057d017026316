/*
 * Schedules one sampling or checking run per metric type and tick. The static start methods map a
 * metric type to a monitor or observer and give it a fresh TaskListener. They then go through
 * submit, which applies the pause flag and the one-run-per-type rule before handing the task to
 * the matching pool. The running map holds the latest listener for each type, and submit reads its
 * state to see whether the earlier run has finished. pauseAll interrupts every listed run and
 * empties the map, so after resumeAll the next call for each type starts a run whatever the old
 * threads are doing.
 */
package com.ixtelin.androidsdk.threading;

import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.g.monitors.CpuMonitor;
import com.ixtelin.androidsdk.g.monitors.MemoryMonitor;
import com.ixtelin.androidsdk.g.monitors.network.NetworkMonitor;
import com.ixtelin.androidsdk.g.monitors.network.NetworkStrengthMonitor;
import com.ixtelin.androidsdk.monitor.AnrWatchdog;
import com.ixtelin.androidsdk.observers.CpuObserver;
import com.ixtelin.androidsdk.observers.MemoryLeakObserver;
import com.ixtelin.androidsdk.observers.MemorySpikeObserver;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Creates and runs the metric monitors (one sample per due tick) and the health observers on two
 * small pools of background threads. Each run gets its own {@link TaskListener}. While a type's
 * previous run is still going, the next one is not started and the stuck run is interrupted.
 * Nothing runs while the pools are paused (app in background).
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    /**
     * Two fixed threads per pool, so more simultaneous submissions simply wait in the executor's
     * queue rather than creating threads.
     */
    private final ExecutorService monitoringPool = Executors.newFixedThreadPool(2, new DaemonFactory("ApxMonitor"));
    private final ExecutorService observingPool = Executors.newFixedThreadPool(2, new DaemonFactory("ApxObserver"));
    /**
     * Keyed by metric type, so it holds at most one listener per type; an entry is replaced on
     * each accepted submit and only removed by pauseAll.
     */
    private final Map<CapabilityConfig.MetricType, TaskListener> running = new ConcurrentHashMap<>();
    /**
     * Volatile because pauseAll and resumeAll are called from a different thread than the ticking
     * thread that submits.
     */
    private volatile boolean paused = false;

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * Takes one sample of a monitored metric. Types without a monitor (e.g. DISK, reported on
     * background, or UI_HIERARCHY) are ignored.
     */
    public static void startMonitoring(CapabilityConfig.MetricType type, long tick) {
        ThreadPoolManager manager = getInstance();
        TaskListener listener = new TaskListener();
        Runnable task;
        switch (type) {
            case CPU:
                // The task object is built before submit checks the pause flag, so while paused it
                // is created and then discarded without running.
                task = new CpuMonitor(listener, tick);
                break;
            case MEMORY:
                task = new MemoryMonitor(listener, tick);
                break;
            case NETWORK:
                task = new NetworkMonitor(listener, tick);
                break;
            case NETWORK_STRENGTH:
                task = new NetworkStrengthMonitor(listener, tick);
                break;
            default:
                return;
        }
        manager.submit(manager.monitoringPool, type, listener, task);
    }

    /**
     * Runs one check of a health observation. Types without an observer are ignored.
     */
    public static void startObserving(CapabilityConfig.MetricType type, long tick) {
        ThreadPoolManager manager = getInstance();
        TaskListener listener = new TaskListener();
        Runnable task;
        switch (type) {
            case APP_HANG:
                task = new AnrWatchdog(listener, tick);
                break;
            case HIGH_CPU_USAGE:
                task = new CpuObserver(listener, tick);
                break;
            case MEMORY_LEAK:
                task = new MemoryLeakObserver(listener, tick);
                break;
            case MEMORY_SPIKE:
                task = new MemorySpikeObserver(listener, tick);
                break;
            default:
                return;
        }
        manager.submit(manager.observingPool, type, listener, task);
    }

    /**
     * Stops starting tasks and interrupts the ones running.
     */
    public static void pauseAll() {
        ThreadPoolManager manager = getInstance();
        manager.paused = true;
        for (TaskListener listener : manager.running.values()) {
            listener.interrupt();
        }
        manager.running.clear();
    }

    public static void resumeAll() {
        getInstance().paused = false;
    }

    private void submit(ExecutorService pool, CapabilityConfig.MetricType type, TaskListener listener, Runnable task) {
        if (paused) {
            return;
        }
        TaskListener previous = running.get(type);
        // Example: if the CPU run from tick 10 still reports state 0 when tick 20 arrives, tick 20
        // only interrupts it and produces no sample. The tick after that starts a run only if the
        // old one has left state 0.
        if (previous != null && previous.getState() == 0) {
            previous.interrupt();
            return;
        }
        // Marked running before it is queued, so a queued task is not started twice.
        listener.setState(0);
        running.put(type, listener);
        try {
            // The state is already 0 at this point, so a task waiting in the queue already blocks
            // further runs of its type.
            pool.execute(task);
        } catch (Exception e) {
            // Resetting to -1 means a rejected or failed hand-off does not leave the type looking
            // busy, so the next submit for that type proceeds.
            listener.setState(-1);
            DebugLog.debug("ApxThreadPool", "", e);
        }
    }

    /**
     * Threads are daemons so the pools never keep the process alive. They are named with a running
     * number, for example ApxMonitor-1 and ApxMonitor-2.
     */
    private static class DaemonFactory implements ThreadFactory {
        private final String name;
        private int count = 0;

        DaemonFactory(String name) {
            this.name = name;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    }
}
