/*
 * Shows in-line tooltips and coach-mark overlays described by a UIConfig, and keeps each one tied
 * to the activity it was shown in. register hooks into the activity lifecycle and the controller's
 * event stream. onActivityResumed records the current activity and dismisses messages meant for a
 * different one. scheduleMessage posts display work to the main handler, where showInLineMessage
 * takes either the in-line path or the coach-mark path. Shown messages are kept in two lists as
 * EventFilters, and onResult stops tracking those that accept an incoming gesture event.
 */
package com.ixtelin.androidsdk.coachmark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.UIConfig;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.gesture.ResultListener;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class InLineMessageManager implements Application.ActivityLifecycleCallbacks, ResultListener {

    /**
     * Last resumed activity; showInLineMessage reads it, so nothing can display before the first
     * resume. It is not cleared on pause or destroy.
     */
    private Activity currentActivity = null;
    /**
     * InlineMessage instances currently shown. CopyOnWriteArrayList lets the loops below remove
     * entries while iterating, because each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<EventFilter> inLineMessages = new CopyOnWriteArrayList<>();
    /**
     * CoachMarkBuilder instances currently shown, pruned the same way as inLineMessages.
     */
    private CopyOnWriteArrayList<EventFilter> activityMessages = new CopyOnWriteArrayList<>();
    /**
     * Holds only the most recently scheduled runnable; each scheduleMessage call overwrites it.
     */
    private Runnable pendingTask;

    /**
     * Pass the Application context. Any other context skips lifecycle registration, which leaves
     * currentActivity unset, but the controller subscription still happens.
     */
    public void register(Context context) {
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(this);
        }
        ApxController.getInstance().addEventListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        String activityName = activity.getClass().getName();
        // Full class names are compared. For example, a message targeting com.app.MainActivity is
        // dismissed and dropped when com.app.SettingsActivity resumes. The cast relies on
        // showInLineMessage adding only InlineMessage objects to this list.
        for (EventFilter eventFilter : inLineMessages) {
            InlineMessage message = (InlineMessage) eventFilter;
            if (!message.getTargetId().equals(activityName)) {
                message.dismiss();
                inLineMessages.remove(eventFilter);
            }
        }
        // Same pruning for coach marks, keyed by anchor id, which showActivityMessage sets to the
        // config's activity name.
        for (EventFilter eventFilter : activityMessages) {
            CoachMarkBuilder message = (CoachMarkBuilder) eventFilter;
            if (!message.getAnchorId().equals(activityName)) {
                message.dismiss();
                activityMessages.remove(eventFilter);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Both branches post an identical runnable, and only the timing differs. A delay of 0 or less
     * posts straight to the main queue, while a delay of 1500 waits 1.5 s.
     */
    public void scheduleMessage(final UIConfig config) {
        Handler mainHandler = ApxController.getInstance().getMainHandler();
        if (config.getDelay() > 0) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // Any exception thrown while building or showing is reported and switches
                    // IN_LINE off, rather than propagating out of the main-thread task.
                    try {
                        showInLineMessage(config);
                    } catch (Exception e) {
                        ApxController.getInstance().reportError("IN_LINE_SHOWN_FAILED", e);
                        ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                    }
                }
            };
            mainHandler.postDelayed(pendingTask, config.getDelay());
        } else {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        showInLineMessage(config);
                    } catch (Exception e) {
                        ApxController.getInstance().reportError("IN_LINE_SHOWN_FAILED", e);
                        ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                    }
                }
            };
            mainHandler.post(pendingTask);
        }
    }

    /**
     * Runs on the main thread from the posted task. It does nothing unless the resumed activity's
     * class name equals the config's activity name, so a message scheduled for a screen the user
     * has already left is skipped. Otherwise it enables IN_LINE and branches on the display type:
     * "inline" builds an InlineMessage, and any other value builds a coach mark.
     */
    private void showInLineMessage(UIConfig config) {
        String currentActivityName = currentActivity.getClass().getName();
        if (currentActivityName.equals(config.getActivityName())) {
            ApxController.getInstance().setInAppEnabled("IN_LINE", true);
            if (config.getDisplayType().equals("inline")) {
                String viewId = config.getViewId();
                // With dynamic view ids enabled, the target id comes from the "viewId" entry of a
                // recorded app event's additional info. If that entry is absent, IN_LINE is
                // switched back off and nothing is shown.
                if (config.isDynamicViewIdEnabled()) {
                    viewId = ApxController.getInstance().getAdditionalInfo(
                            config.getDynamicViewId(), "viewId");
                    if (viewId == null) {
                        DebugLog.error("InLineMessageHandler", "Failed to find the app_event with name: " + config.getDynamicViewId());
                        ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                        return;
                    }
                }
                InlineMessage message = new InlineMessage(config.getUniqueId(), viewId, config.getText(), config.getTimeout(), currentActivity);
                // Styling and display happen only when the message reports itself ready; otherwise
                // it is dropped without being tracked.
                if (message.isReady()) {
                    message.setTargetId(config.getActivityName());
                    message.setDismissOnOutsideTouch(config.isDismissOutsideTouch());
                    message.setPlacement(config.getPosition());
                    message.setHasCornerRadius(config.isCornersEnabled());
                    message.setCornerRadius(config.getCornerWidth());
                    message.setBackgroundColor(config.getBgColor());
                    message.setBorderColor(config.getBorderColor());
                    message.setBorderWidth(config.getBorderWidth());
                    message.setTextSize(config.getTextSize());
                    message.setFontStyle(config.getTextStyle());
                    message.setTextColor(config.getTextColor());
                    message.setFontFamily(config.getFontFamily());
                    message.setAnimated(config.isAnimationEnabled());
                    message.setAnimationType(config.getAnimationType());
                    message.setAnimationDuration(config.getAnimationDuration());
                    message.setAlpha(config.getOpacity());
                    message.applyMargins(config.getMarginConfig());
                    message.applyPadding(config.getPaddingConfig());
                    message.setButtons(config.getButtons());
                    // Display the Inline Message
                    message.show();
                    DebugLog.info("InLineMessageHandler", "Message shown");
                    // Tracked after show so that onActivityResumed can dismiss it later and
                    // onResult can drop it.
                    inLineMessages.add(message);
                }
            } else
                showActivityMessage(config, currentActivity);

        }
    }

    /**
     * Coach-mark path, with the same dynamic view id lookup and failure handling as the in-line
     * path.
     */
    private void showActivityMessage(UIConfig config, Activity activity) {
        String viewId = config.getViewId();
        if (config.isDynamicViewIdEnabled()) {
            viewId = ApxController.getInstance().getAdditionalInfo(config.getDynamicViewId(), "viewId");
            if (viewId == null) {
                DebugLog.error("InLineMessageHandler", "Failed to find the app_event with name: " + config.getDynamicViewId());
                ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                return;
            }
        }
        CoachMarkBuilder coachMarkBuilder = new CoachMarkBuilder(config.getUniqueId(),
                viewId,
                config.getText(),
                activity);
        // Configuration continues only when isShowing() returns true; a false result leaves the
        // builder untracked and not shown.
        if (coachMarkBuilder.isShowing()) {
            coachMarkBuilder.setAnchorId(config.getActivityName());
            coachMarkBuilder.setShape(config.getCoachMarkType());
            coachMarkBuilder.setPlacement(config.getPosition());
            coachMarkBuilder.setOverlayColor(config.getBgColor());
            coachMarkBuilder.setTextSize(config.getTextSize());
            coachMarkBuilder.setFontStyle(config.getTextStyle());
            coachMarkBuilder.setTextColor(config.getTextColor());
            coachMarkBuilder.setFontFamily(config.getFontFamily());
            coachMarkBuilder.setShadeAlpha(config.getOpacity());
            coachMarkBuilder.setHelperEnabled(config.isTextConfigPresent());
            coachMarkBuilder.setDismissOnTouch(config.isDismissOutsideTouch());
            coachMarkBuilder.setDismissDelay(config.getTimeout());
            coachMarkBuilder.setOuterShade(config.isRippleEnabled());
            coachMarkBuilder.setArrowEnabled(config.isArrowEnabled());
            coachMarkBuilder.setMargins(config.getMarginConfig());
            coachMarkBuilder.setPadding(config.getPaddingConfig());
            coachMarkBuilder.setButtons(config.getButtons());
            // Arrow stroke width and colour are applied only when the arrow is enabled.
            if (config.isArrowEnabled()) {
                coachMarkBuilder.setArrowWidth(config.getArrowStrokeWidth());
                coachMarkBuilder.setArrowColor(config.getArrowColor());
            }
            coachMarkBuilder.show();
            activityMessages.add(coachMarkBuilder);
        }
    }

    /**
     * Stops tracking every message whose filter accepts the gesture event. No dismiss call is made
     * here.
     */
    @Override
    public void onResult(GestureEvent gestureEvent) {
        for (EventFilter eventFilter : inLineMessages) {
            if (eventFilter.accepts(gestureEvent)) {
                inLineMessages.remove(eventFilter);
            }
        }
        for (EventFilter eventFilter : activityMessages) {
            if (eventFilter.accepts(gestureEvent)) {
                activityMessages.remove(eventFilter);
            }
        }
    }
}
