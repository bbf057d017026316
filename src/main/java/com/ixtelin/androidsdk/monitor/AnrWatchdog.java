/*
 * Detects a stalled main thread across repeated runs, each run being a new watchdog instance with
 * its own start time. On a run with no check pending, it records the time and the current tick
 * value, then posts a runnable that flips the tick on the main looper. On a later run more than 50
 * ms after that, an unflipped tick marks a suspected hang and, once per suspicion while tracking
 * is on, dispatches a hang observation with the main thread's stack. A flip seen within the window
 * after a suspicion clears it and removes the current hang observation. The cycle lives in one
 * static object shared by all instances, and the probe is bound to the running thread with its
 * state set to 0 while checking, 1 on completion and -1 on exit.
 */
package com.ixtelin.androidsdk.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.scheduler.NoOpRunnable;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.RuntimeUtils;
import com.ixtelin.androidsdk.threading.TaskListener;

import java.util.HashMap;

public class AnrWatchdog extends NoOpRunnable
{

    /**
     * Holds one check cycle: whether a toggle is posted and awaiting evaluation, the tick seen
     * when it was posted, the post time, and whether a hang is suspected or already reported.
     */
    private static class AnrState
    {
        private boolean posted = false;
        /**
         * Written by the toggler on the main thread and read here on the watchdog thread, hence
         * volatile.
         */
        private volatile boolean tick = false;
        private boolean lastTick = true;
        private long startTick = 0;
        private boolean suspected = false;
        private boolean reported = false;

    }

    /**
     * Static, so a fresh instance created for the next run sees the cycle started by an earlier
     * instance.
     */
    private static AnrState state = new AnrState();

    /**
     * Compared against the difference of start times: posted at 1000 and checked at 1060 gives 60
     * > 50, so the cycle is evaluated.
     */
    private final int thresholdMillis = 50;
    private long startTime;
    private final TaskListener probe;
    private ApxController controller = ApxController.getInstance();
    private Handler mainHandler;

    public AnrWatchdog(TaskListener probe, long startTime)
    {
        this.probe = probe;
        this.startTime = startTime;
        // Toggles are posted through this handler, so the tick only flips when the main looper
        // processes its queue.
        mainHandler = ApxController.getInstance().getMainHandler();
    }

    @Override
    public void run()
    {
        // Bind the current thread to the probe
        probe.bindThread(Thread.currentThread());

        try
        {
            // Background priority keeps the watchdog from competing with the thread it is
            // watching.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }

            // Early returns below skip setState(1), but the finally block still sets -1 and
            // unbinds.
            probe.setState(0);

            try
            {
                if (Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException();
                }

                // The main thread is considered hung when it has not flipped the tick within the threshold
                if (!state.posted)
                {
                    // Start of a cycle: the snapshot of tick is what a later run compares against
                    // to see if the main thread ran the toggler.
                    state.startTick = startTime;
                    state.lastTick = state.tick;
                    mainHandler.post(toggler);
                    state.posted = true;
                }
                else
                {
                    // Uses this run's start time, not the clock, so the gap is between the two
                    // runs' scheduled times.
                    long diffMs = startTime - state.startTick;
                    if (diffMs > thresholdMillis)
                    {
                        // Clearing posted makes the next run start a fresh cycle whether or not a
                        // hang is found here.
                        state.posted = false;
                        if (state.tick == state.lastTick)
                        {
                            state.suspected = true;
                            // reported suppresses duplicate reports while the hang persists; if
                            // tracking is off, reported stays false and a later cycle can still
                            // report.
                            if (!state.reported){
                                if (controller.isTracking()) {
                                    DebugLog.debug("ANRMonitor", "***Reporting ANR***");
                                    state.reported = true;
                                    // The event time is session time scaled by the time offset;
                                    // the long-by-double product is boxed to Double.
                                    reportAnr(controller.getSessionTime() * controller.getTimeOffset());
                                }
                            }
                            return;
                        }
                    }
                    else
                    {
                        // Within the window and already flipped: the main thread responded, so the
                        // cycle ends early.
                        if (state.tick != state.lastTick)
                        {
                            state.posted = false;
                            if (state.suspected)
                            {
                                state.suspected = false;
                                DebugLog.debug("ANRMonitor", "## Removing ANR***");
                                state.reported = false;
                                // A hang that recovered is withdrawn by removing the pending
                                // observation by name.
                                controller.getEventStore().removeCurrentObservation("ApplicationHangedError");
                                return;
                            }
                            return;
                        }
                    }
                }

            }
            catch (Exception e)
            {
                DebugLog.debug("ANRMonitor", "", e);
                return;
            }

            probe.setState(1);
        }
        catch (Exception e)
        {
            DebugLog.debug("ANRMonitor", "", e);
        } finally
        {
            probe.setState(-1);
            probe.bindThread(null);
            // Clears the current thread's interrupt status before the method returns.
            Thread.interrupted();
        }
    }

    /**
     * Runs on the main thread; its only effect is flipping the shared tick.
     */
    private final Runnable toggler = new Runnable()
    {
        @Override
        public void run()
        {
            state.tick = !state.tick;
        }
    };

    private void reportAnr(Double eventTime)
    {
        // The stack is taken at report time, so it shows where the main thread is while still
        // stuck.
        final Thread thread = Looper.getMainLooper().getThread();
        final StackTraceElement[] stack = thread.getStackTrace();
        String traceString = RuntimeUtils.getInstance().threadStackToString(thread, stack);

        TimeHelper helper = TimeHelper.getInstance();

        HashMap<String, Object> data = new HashMap<>();
        data.put("occurred_time", eventTime);
        data.put("stack_trace", traceString);

        // Wall-clock time for the timestamp string, separate from the session-time field passed to
        // Observation.
        long ts = System.currentTimeMillis();

        String timestamp = helper.formatMillis(ts);

        final Observation observation = new Observation("ApplicationHangedError", data, controller.getSessionTime(), timestamp);

        controller.dispatchEvent("ApplicationHangedError", observation);

    }


}
