/*
 * Per-run probe shared between ThreadPoolManager and one monitor or observer task. The manager
 * sets the state to 0 before queueing and reads it to decide whether a new run of the same metric
 * type may start. The task itself binds its thread, updates the state and reports its sample
 * through setTaskInfo. Because interrupt reads the bound thread, it only reaches a task that has
 * bound itself and not yet unbound. The state and the thread are volatile because the pool thread
 * writes them while the scheduling thread reads them.
 */
package com.ixtelin.androidsdk.threading;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TaskRegistry;
import com.ixtelin.androidsdk.support.MetricSample;

/**
 * Probe handed to one monitor or observer run. It knows the thread running the task, so a stuck
 * task can be interrupted, follows the task's state and passes its result on to the
 * {@link TaskRegistry}, where the observers read the latest samples.
 */
public class TaskListener {

    public enum TaskType { MONITORING_TASK, OBSERVING_TASK }

    /**
     * Pairs a sample with the kind of task that produced it; this is the unit stored by the
     * registry.
     */
    public static class TaskEntry {
        public TaskType type;
        public MetricSample result;

        TaskEntry(TaskType type, MetricSample result) {
            this.type = type;
            this.result = result;
        }
    }

    /**
     * 0 while running, 1 when done, -1 once the task has exited. Starts at -1.
     */
    private volatile int state = -1;
    private volatile Thread thread;

    /**
     * A null thread unbinds the task once it ends.
     */
    public void bindThread(Thread thread) {
        this.thread = thread;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setTaskInfo(TaskType type, MetricSample result) {
        // The registry comes from the controller singleton on every call, so a result reported
        // while it is null is dropped rather than queued.
        TaskRegistry registry = ApxController.getInstance().getTaskRegistry();
        if (registry != null) {
            registry.register(new TaskEntry(type, result));
        }
    }

    /**
     * Interrupts the task's thread when it is still bound, that is, still running.
     */
    public void interrupt() {
        // Copied to a local first, so a concurrent bindThread(null) between the null check and the
        // call cannot cause a NullPointerException.
        Thread bound = thread;
        if (bound != null) {
            bound.interrupt();
        }
    }
}
