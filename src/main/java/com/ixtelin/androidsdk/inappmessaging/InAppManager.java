/*
 * Tracks the activity most recently resumed in the app and uses it to show an in-app message after
 * a delay. `register` must be given the `Application` context; any other context registers no
 * callbacks and leaves `renderer` null. `scheduleShow` turns the "IN_APP" flag on and posts a
 * runnable on the controller's main handler after the config's delay. When the runnable runs, it
 * renders on whatever activity is current at that moment. If rendering throws, the failure is
 * reported and the flag is turned back off.
 */
package com.ixtelin.androidsdk.inappmessaging;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;

public class InAppManager implements Application.ActivityLifecycleCallbacks {
    private MessageRenderer renderer;
    /**
     * Holds only the latest scheduled runnable; each `scheduleShow` call replaces it.
     */
    private Runnable pendingShow;
    /**
     * Only `onActivityResumed` assigns this, so it keeps the last resumed activity even after that
     * activity pauses or is destroyed.
     */
    private Activity currentActivity = null;

    public void register(Context context) {
        if(context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(this);
            renderer = new MessageRenderer();
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void scheduleShow(final LayoutConfig config) {
        // Nothing is scheduled until some activity has resumed after `register`, so early calls
        // are dropped rather than queued.
        if(currentActivity != null) {
            ApxController.getInstance().setInAppEnabled("IN_APP", true);
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    try {
                        // `currentActivity` is read when the runnable runs, not when it was
                        // scheduled, so the message goes to the activity resumed at that moment.
                        renderer.showMessage(currentActivity, config);
                    } catch (Exception e){
                        ApxController.getInstance().reportError("IN_APP_SHOWN_FAILED", e);
                        ApxController.getInstance().setInAppEnabled("IN_APP", false);
                    }
                }
            };
            ApxController.getInstance().getMainHandler().postDelayed(pendingShow, config.getDelay());
        }
    }
}
