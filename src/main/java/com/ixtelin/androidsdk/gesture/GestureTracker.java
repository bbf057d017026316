/*
 * Receives GestureDetector callbacks, plus an onUp call from the window callback, for one touch
 * sequence at a time. onDown starts a new event and marks it unsaved. A tap, long press or fling
 * finishes it at once; scroll callbacks only update its type, direction and path until onUp
 * finishes it. The saved flag lets each event be saved once: after finish, any further callback
 * for the same touch does nothing until the next onDown.
 */
package com.ixtelin.androidsdk.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtelin.androidsdk.ActivityInfo;
import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.support.DebugLog;

/**
 * Turns the gestures of the wrapped windows into {@link GestureEvent}s: a tap, long press or
 * fling is saved when it is recognised, a scroll when the finger is lifted. Each event carries
 * the view under the first touch, its id and text, and the touch points in session time.
 */
public class GestureTracker implements GestureDetector.OnGestureListener {

    private final ApxController sdk;
    private GestureEvent currentEvent;
    /**
     * Starting as true makes every callback before the first onDown a no-op.
     */
    private boolean saved = true;

    public GestureTracker(ApxController sdk) {
        this.sdk = sdk;
    }

    /**
     * The event being tracked, or the last one saved; null before the first touch.
     */
    public GestureEvent getCurrentEvent() {
        return currentEvent;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        GestureEvent event = new GestureEvent();
        // Raw coordinates are screen coordinates, which is what findViewAt compares against
        // getLocationOnScreen.
        event.setStartPoint(e.getRawX(), e.getRawY(), sdk.getSessionTime());
        describeTouchedView(event, (int) e.getRawX(), (int) e.getRawY());
        currentEvent = event;
        saved = false;
        // TouchWindowCallback ignores this return value and always passes the touch on to the
        // original callback.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        finish("tap", null, e);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (currentEvent != null && !saved) {
            // Direction is recomputed on every scroll callback, from the down event to the current
            // point, so the last one before saving wins.
            currentEvent.setEventTypeAndDirection("scroll", direction(e1, e2));
            currentEvent.addMovedPoint(e2.getRawX(), e2.getRawY(), sdk.getSessionTime());
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Once a long press has been saved, a drag that follows it is no longer recorded, because
        // saved is already true.
        finish("long_press", null, e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A scroll that ends in a fling is saved here as "swipe". onUp then sees saved and skips
        // it.
        finish("swipe", direction(e1, e2), e2);
        return false;
    }

    /**
     * End of a touch sequence (finger lifted or cancelled). Saves a scroll that was not ended by
     * a fling; other gestures have been saved already.
     */
    public void onUp(MotionEvent e) {
        // A touch that ended without any recognised gesture keeps its unsaved down-only event,
        // which the next onDown replaces.
        if (currentEvent != null && !saved && "scroll".equals(currentEvent.getEventType())) {
            // onUp gets only the final event, so the start point comes from the stored event.
            finish("scroll", direction(null, e), e);
        }
    }

    private void finish(String type, String direction, MotionEvent end) {
        if (currentEvent == null || saved) {
            return;
        }
        if (direction != null) {
            currentEvent.setEventTypeAndDirection(type, direction);
        } else {
            currentEvent.setEventType(type);
        }
        currentEvent.setEndPoint(end.getRawX(), end.getRawY(), sdk.getSessionTime());
        // saved is set before saveEvent, so a save that throws is logged and not retried.
        saved = true;
        try {
            sdk.saveEvent(currentEvent);
        } catch (Exception ex) {
            DebugLog.debug("ApxGestureTracker", "", ex);
        }
    }

    /**
     * Direction of the larger movement from the start of the gesture; a null start means the
     * current event's start point.
     */
    private String direction(MotionEvent start, MotionEvent end) {
        float startX, startY;
        if (start != null) {
            startX = start.getRawX();
            startY = start.getRawY();
        } else if (currentEvent != null) {
            int[] position = currentEvent.getStartPosition();
            startX = position[0];
            startY = position[1];
        } else {
            return null;
        }
        float dx = end.getRawX() - startX;
        float dy = end.getRawY() - startY;
        // Ties go horizontal, so dx -30 and dy 30 gives "left". Screen y grows downward, so a
        // negative dy means "up".
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? "left" : "right";
        }
        return dy < 0 ? "up" : "down";
    }

    private void describeTouchedView(GestureEvent event, int x, int y) {
        ActivityInfo activityInfo = sdk.getActivityInfo();
        Window window = activityInfo != null ? activityInfo.getWindow() : null;
        View root = window != null ? window.peekDecorView() : null;
        // Without an activity, window or decor view, the event is still tracked with no view
        // details.
        View touched = root != null ? findViewAt(root, x, y) : null;
        if (touched != null) {
            event.setView(touched.getClass().getSimpleName());
            event.setViewId(touched.getId());
            if (touched instanceof TextView && ((TextView) touched).getText() != null) {
                event.setViewText(((TextView) touched).getText().toString());
            }
        }
    }

    /**
     * The deepest visible view whose screen rect holds the point.
     */
    private View findViewAt(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        if (!rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first because later children are drawn on top, so
            // the topmost view under the point wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = findViewAt(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // Reached when no child holds the point, so a group is returned only when none of its
        // visible children is hit.
        return view;
    }
}
