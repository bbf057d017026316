/*
 * Installs, once per process, a default uncaught-exception handler that records a crash report
 * before passing the crash on to the handler that was the default before it. On a crash it stops
 * the scheduler, pauses thread pools, rewrites the controller's app key, session token and session
 * count, and builds a report from the crashed thread, its trace and a dump of every thread. An
 * OutOfMemoryError is saved and dispatched on the crashing thread, while any other throwable is
 * sent by a background task that the crashing thread waits on, falling back to dispatching the
 * event if the send reports failure. The finally block passes the throwable to the previous
 * handler after the report steps.
 */
package com.ixtelin.androidsdk.monitor;

import android.os.AsyncTask;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.RuntimeUtils;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;

import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

class CrashMonitor
{

    private ApxController controller = null;

    private RuntimeUtils formatter = null;

    /**
     * Non-null once installed; it is what makes later install calls do nothing.
     */
    private static CrashMonitor instance = null;


    /**
     * The first call creates the instance, wires its collaborators and swaps the handler; any
     * later call returns immediately.
     */
    static void install()
    {
        if (instance == null)
        {
            instance = new CrashMonitor();

            instance.controller = ApxController.getInstance();

            instance.formatter = RuntimeUtils.getInstance();

            instance.installHandler();
        }
    }

    private void installHandler()
    {
        // Captured before replacement so the new handler can pass the crash on to it.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try
                {

                DebugLog.debug("APXCrashMonitor", "uncaughtException: ", e);

                final String crashCause = e.toString();

                // Scheduling and pools are halted before the report is built so other work stops
                // running during crash handling.
                controller.stopScheduler();

                ThreadPoolManager.pauseAll();

                controller.setAppKey("ApplicationCrash");

                controller.setSessionToken(crashCause);


                controller.incrementSessionCount(1);

                // Layout: crashed thread name, its throwable trace, a separator, then every
                // thread's stack joined by the same separator.
                final String crashInfo = "Crashed Thread: " + t.toString() + "\n" + formatter.stackTraceToString(e) + "\n\n---\n\n" + dumpAllThreads(t, e);

                final Long eventTime = controller.getSessionTime();

                HashMap<String, Object> data = new HashMap<>();

                data.put("crash_cause", crashCause);

                data.put("crashdata", crashInfo);

                data.put("CrashedThread", t.getId());

                String timestamp = TimeHelper.getInstance().formatDate(new Date());

                final Observation observation = new Observation("ApplicationCrash", data, eventTime, timestamp);

                // The match is on the cause string, so any throwable whose toString contains the
                // class name takes this branch.
                if (crashCause.contains("OutOfMemoryError"))
                {
                    controller.saveSessionState();

                    controller.dispatchEvent("Crashes", observation);
                }
                else
                {

                    // Network byte counts are reported before the send task starts.
                    controller.reportNetworkBytes();

                    AsyncTask sendSessionAndIncidentTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {

                            controller.resetEventDispatch();

                            boolean sent = controller.handleCrash(observation);

                            if (!sent)
                            {
                                controller.dispatchEvent("Crashes", observation);
                            }

                            return null;
                        }
                    };

                    try
                    {
                        // get() blocks the crashing thread until the background send completes, so
                        // it finishes before the previous handler is called in finally.
                        sendSessionAndIncidentTask.execute().get();
                    } catch (InterruptedException e1) {

                        DebugLog.debug("APXCrashMonitor", "InterruptedException: sendSessionAndIncidentTask", e1);

                    } catch (ConcurrentModificationException e2) {

                        DebugLog.debug("APXCrashMonitor", "ConcurrentModificationException: sendSessionAndIncidentTask", e2);

                    } catch (ExecutionException e3) {

                        DebugLog.debug("APXCrashMonitor", "ExecutionException: sendSessionAndIncidentTask", e3);
                    }
                }

                }
                finally
                {
                    // Runs even when a report step throws, so the crash still reaches the earlier
                    // handler.
                    handler.uncaughtException(t, e);
                }

            }
        });

    }

    private String dumpAllThreads(Thread crashedThread, Throwable e)
    {

        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();

        // The crashed thread's live stack is now inside this handler, so it is replaced with the
        // throwable's own trace.
        allStackTraces.put(crashedThread, e.getStackTrace());

        StringBuilder builder = new StringBuilder();

        // Counts down so a separator follows every entry but the last: with 3 threads, separators
        // go after the first (n 3 to 2) and second (2 to 1), none after the third.
        int n = allStackTraces.size();

        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet())
        {

            Thread thread = entry.getKey();

            StackTraceElement[] elements = entry.getValue();

            builder.append(formatter.threadStackToString(thread, elements));

            if (n > 1)
            {
                builder.append("\n\n---\n\n");
                n--;
            }

        }

        return builder.toString();
    }


}
