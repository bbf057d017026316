/*
 * Sends events to two separate listener lists: UI changes go to listeners added with
 * addUiListeners, and motion events to those added with addMotionListeners, each list in the order
 * its listeners were added. The session time is read once per motion dispatch, so every motion
 * listener gets the same offset.
 */
package com.ixtelin.androidsdk.gesture;

import android.view.MotionEvent;

import com.ixtelin.androidsdk.ApxController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher {
    private List<EventListener> motionListeners = new ArrayList<>();
    private List<EventListener> uiListeners = new ArrayList<>();

    public void dispatchUiChange(int widgetType, long timeStamp) {
        for(EventListener listener : uiListeners) {
            listener.onUiChanged(timeStamp, widgetType);
        }
    }

    public void addUiListeners(EventListener... listeners) {
        Collections.addAll(uiListeners, listeners);
    }

    public void dispatchMotionEvent(MotionEvent motionEvent) {
        Long timeOffSet = ApxController.getInstance().getSessionTime();
        for (EventListener listener : motionListeners) {
            listener.onMotionEvent(timeOffSet, motionEvent);
        }
    }

    public void addMotionListeners(EventListener... listeners) {
        Collections.addAll(motionListeners, listeners);
    }
}
