package com.ixtelin.androidsdk.gesture;

import android.view.MotionEvent;

/**
 * Simple interface for listening and responding to event traces
 */
public interface EventListener {
    /**
     * Called when a UI update has been triggered
     *
     * @param timeOffset time offset of when the change was triggered
     * @param widgetType type of widget which triggered
     */
    void onUiChanged(long timeOffset, int widgetType);

    /**
     * Called when the user raises a motion event in the app
     *
     * @param timeOffset time offset of when the change was triggered
     * @param motionEvent motion event triggered
     */
    void onMotionEvent(long timeOffset, MotionEvent motionEvent);
}
