/*
 * Turns app-level callbacks into real-time events on the controller singleton. The callbacks are
 * activity resumes, foreground and background, app events, observations, gesture results, idling,
 * and user and session info. Most events carry the current screen and a timestamp equal to session
 * time times the controller's time offset. On a resume, and only while at least one transition
 * listener is registered, the code tells listeners about a screen change, replaces the current
 * screen and sends activity_event; the first tracked resume also sends app_start.
 * registerCallbacks hooks this object into the controller and, for an Application context, into
 * activity lifecycle callbacks, and unregisterCallbacks removes the controller hooks.
 */
package com.ixtelin.androidsdk.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.AppStateTracker;
import com.ixtelin.androidsdk.config2.ConfigCallback;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.gesture.ResultListener;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.observers.ObservationListener;
import com.ixtelin.androidsdk.user.UserInfo;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class NotificationReceiver implements Application.ActivityLifecycleCallbacks,
        UserInfo.UserInfoListener,
        AppStateTracker.ForegroundListener,
        IdleObserver, ObservationListener, Session.AppEventListener, Session.SessionListener,
        ResultListener {

    /**
     * Null until the first resume seen while a transition listener exists, so events before that
     * carry a null screen.
     */
    private ScreenInfo currentScreen;
    /**
     * Used only as a thread-safe collection; nothing takes from it, so listeners stay until
     * unregisterCallbacks clears them.
     */
    private BlockingQueue<ConfigCallback> transitionListeners;

    public NotificationReceiver() {
        transitionListeners = new LinkedBlockingQueue<>();
    }

    public void registerCallbacks(Context context) {

        // Lifecycle callbacks are registered only for an Application context; any other context
        // still gets every controller listener below.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
        ApxController.getInstance().addObservationListener(this);
        ApxController.getInstance().addForegroundListener(this);
        ApxController.getInstance().addEventListener(this);
        ApxController.getInstance().addSessionChangeListener(this);
        ApxController.getInstance().addIdleObserver(this);
        ApxController.getInstance().addUserInfoListener(this);
        ApxController.getInstance().addSessionAttribute(this);
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // With no transition listener, resumes are ignored entirely and currentScreen does not
        // advance.
        if (transitionListeners.size() >= 1) {
            // Read before currentScreen is replaced, so only the first tracked resume counts as a
            // start.
            boolean start = currentScreen == null;
            trackScreenChange(currentScreen, activity);
            ApxController apxController = ApxController.getInstance();
            // For example, a session time of 12 and an offset of 1000 give a timestamp of 12000.
            double time = apxController.getSessionTime() * apxController.getTimeOffset();
            currentScreen = new ScreenInfo();
            currentScreen.setScreenName(activity.getClass().getName());
            // The duration is recomputed from the controller rather than reusing time, so it
            // records the resume moment.
            currentScreen.setDuration(apxController.getSessionTime() * apxController.getTimeOffset());
            if (start) {
                ScreenInfo currentScreenIn = new ScreenInfo();
                // app_start carries an empty screen name and goes out just before activity_event,
                // with the same timestamp.
                currentScreenIn.setScreenName("");
                apxController.trackRealTimeEvent("app_start", time, "", currentScreenIn, null, null);
            }
            apxController
                    .trackRealTimeEvent("activity_event",
                            time,
                            activity.getClass().getName(),currentScreen,
                            null, null);
        }
    }

    /**
     * Listeners are notified only when the activity's class name differs from the previous screen
     * name. Nothing is sent on the first tracked resume.
     */
    private void trackScreenChange(ScreenInfo prevScreen,
                                   Activity acts) {
        if (prevScreen != null) {
            String className = acts.getClass().getName();
            if (!prevScreen.matchesScreenName(className)) {
                ApxController apxController = ApxController.getInstance();
                double time = apxController.getSessionTime() * apxController.getTimeOffset();
                // This object is separate from the currentScreen that onActivityResumed builds
                // next, though both get the same name and time.
                ScreenInfo screenInfo = new ScreenInfo();
                screenInfo.setDuration(time);
                screenInfo.setScreenName(className);
                for (ConfigCallback listener : transitionListeners) {
                    listener.onConditionChanged(prevScreen, screenInfo);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
        //do nothing :-)
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onForeground() {
        ApxController apxController = ApxController.getInstance();
        // Foreground and background both go out as system_event, told apart only by the FOREGROUND
        // or BACKGROUND key.
        apxController.trackRealTimeEvent("system_event",
                apxController.getSessionTime() * apxController.getTimeOffset(), "FOREGROUND",
                currentScreen, null, null);
    }

    @Override
    public void onBackground() {
        ApxController apxController = ApxController.getInstance();
        apxController.trackRealTimeEvent("system_event",
                apxController.getSessionTime() * apxController.getTimeOffset(),
                "BACKGROUND", currentScreen, null, null);
    }


    @Override
    public void onAppEvent(double tickTime,
                           String event, HashMap<String, String> data) {
        // The caller's tickTime is passed as is, without the time-offset scaling that the other
        // events get.
        ApxController.getInstance().trackRealTimeEvent("app_event",
                tickTime, event, currentScreen, data, null);
    }

    /**
     * timeOff is scaled by the time offset in the same way as session times. A null result (the
     * app-opened event) is sent without details.
     */
    @Override
    public void onObservation(long timeOff, String label, Observation result) {
        ApxController apxController = ApxController.getInstance();
        apxController.trackRealTimeEvent("observation",
                timeOff * apxController.getTimeOffset(),
                label, currentScreen, null,
                result != null ? result.toJson() : null);
    }

    @Override
    public void onResult(GestureEvent gestureEvent) {
        ApxController apxController = ApxController.getInstance();
        // The gesture's own event type becomes the key, and its JSON becomes the payload.
        apxController.trackRealTimeEvent("user_event",
                apxController.getSessionTime() * apxController.getTimeOffset(),
                gestureEvent.getEventType(),
                currentScreen, null,
                gestureEvent.toJson());
    }

    public void addTransitionListener(ConfigCallback configCallback) {
        transitionListeners.add(configCallback);
    }

    @Override
    public double getIdleThreshold() {
        return 5;
    }

    @Override
    public void onIdling(double usage) {
        DebugLog.debug("NotificationReceiver", "onIdling: ");
        ApxController apxController = ApxController.getInstance();
        HashMap<String, String> data = new HashMap<>();
        // Rounded to a whole number before being stored as text; for example, 7.6 becomes "8".
        data.put("idle_time", String.valueOf(Math.round(usage)));
        apxController.trackRealTimeEvent("observation", apxController
                .getSessionTime() * apxController.getTimeOffset(), "idle_time", currentScreen,
                data, null);
    }


    @Override
    public void onUserInfoChanged(JSONObject data) {
        // User info goes out as a JSON event of type "user"; session attribute updates below use
        // "session".
        ApxController.getInstance().trackJsonEvent("user", data);
    }

    @Override
    public void onCustomInfoUpdated(JSONObject attrs) {
        ApxController.getInstance().trackJsonEvent("session", attrs);
    }

    public ScreenInfo getCurrentScreen() {
        return currentScreen;
    }

    public void unregisterCallbacks() {
        // Emptying this queue also stops screen tracking in onActivityResumed.
        transitionListeners.clear();
        ApxController.getInstance().removeObservationListener(this);
        ApxController.getInstance().removeForegroundListener(this);
        ApxController.getInstance().removeEventListener(this);
        ApxController.getInstance().removeSessionChangeListener(this);
        ApxController.getInstance().removeIdleObserver(this);
        ApxController.getInstance().removeUserInfoListener(this);
        ApxController.getInstance().removeSessionAttribute(this);
    }

}
