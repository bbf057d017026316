/*
 * Restarts the SDK with a fresh session once the app has stayed in the background longer than a
 * configured limit. Background time is kept as epoch seconds in lastBackgroundTime, with
 * Long.MAX_VALUE meaning nothing is recorded. onForeground checks it, and so does a polling loop
 * started by startMonitoring. While the controller reports paused, that loop stops the scheduler,
 * pauses the thread pools and rechecks after each limit period. shouldRestart resets the recorded
 * time on every call.
 */
package com.ixtelin.androidsdk.restart;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.AppStateTracker;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SdkRestarter implements AppStateTracker.ForegroundListener {

    /**
     * Long.MAX_VALUE marks no recorded background time. In that case shouldRestart computes a
     * negative delta and returns false.
     */
    private long lastBackgroundTime = Long.MAX_VALUE;
    /**
     * Limit in seconds; until startMonitoring runs, this default means no delta can exceed it.
     */
    private long maxBackgroundSeconds = Long.MAX_VALUE;

    public void startMonitoring(long maxBackgroundTime) {
        // The limit is scaled by the controller's time offset and truncated to whole seconds; for
        // example, 300 with an offset of 1.0 gives 300 s.
        maxBackgroundSeconds = (long) (maxBackgroundTime * ApxController.getInstance().getTimeOffset());
        // The first check runs 15 s after monitoring starts.
        ApxController.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBackgroundProcess();
            }
        }, 15000);
    }

    private void checkBackgroundProcess() {
        DebugLog.info("ApxSDKRestarter", "**checkAndHandleBackgroundProcess: " + ApxController.getInstance().getSessionTime());
        // The loop continues only while the controller is paused. Once a check finds it not
        // paused, no further check is scheduled.
        if (ApxController.getInstance().isPaused()) {
            // monitor background duration
            if (lastBackgroundTime == Long.MAX_VALUE) {
                lastBackgroundTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            }
            ApxController.getInstance().stopScheduler();
            ThreadPoolManager.pauseAll();
            ApxController.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // shouldRestart clears the timestamp, so the recursive check below records a
                    // fresh one if the controller is still paused.
                    if (shouldRestart()) {
                        try {
                            restartSdk();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    checkBackgroundProcess();
                }
            }, TimeUnit.SECONDS.toMillis(maxBackgroundSeconds));
        }
    }

    private boolean shouldRestart() {
        // Example: background recorded at 1000 s and checked at 1400 s with a 300 s limit gives a
        // delta of 400 > 300, so a restart is due. The timestamp is cleared either way.
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long delta = currentTime - lastBackgroundTime;
        lastBackgroundTime = Long.MAX_VALUE;
        return delta > maxBackgroundSeconds;
    }

    @Override
    public void onForeground() {
        if (shouldRestart()) {
            DebugLog.info("ApxSDKRestarter", "Restart from onBecameForeground: ");
            try {
                restartSdk();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters here. Pending events are sent and the old session is ended before the config
     * refresh and the session swap, and events are rescheduled only after the event store and
     * dispatch have been reset.
     */
    private void restartSdk() throws Exception {
        DebugLog.info("ApxSDKRestarter", "============== restarting SDK =============");

        ApxController sdk = ApxController.getInstance();
        sdk.stopScheduler();
        sdk.sendEvents();
        sdk.endSession();
        ApxController.getInstance().refreshConfig();

        // create session with old details
        Session lastSessionInfo = sdk.getSessionData();
        Session.LaunchType launchType = null;
        Session newSession = new Session();
        newSession.setLaunchType(launchType.RESTART);
        newSession.setTickTime(lastSessionInfo.getTickTime());
        newSession.setLaunchTime(new Date());
        newSession.setStartupTime(lastSessionInfo.getStartupTime());
        newSession.setDeviceRegistrationToken(lastSessionInfo.getDeviceRegistrationToken());
        newSession.setAcquisitionSource(lastSessionInfo.getAcquisitionSource());
        newSession.setProcessName(lastSessionInfo.getProcessName());
        sdk.setSession(newSession);

        sdk.pauseSession();
        sdk.stopScheduler();
        sdk.resetEventStore();
        sdk.resetEventDispatch();
        sdk.rescheduleEvents();
    }

    @Override
    public void onBackground() {
        // Records, in epoch seconds, when the app went to the background, for shouldRestart to
        // measure against.
        lastBackgroundTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
