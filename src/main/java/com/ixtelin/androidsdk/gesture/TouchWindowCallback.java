/*
 * Stands in for a window's callback. dispatchTouchEvent feeds every touch to the gesture detector
 * and, on up or cancel, closes a pending scroll through the gesture tracker and hands the event to
 * trackTouchEvent, before the original sees it. Key releases go to trackGesture. Failures in
 * tracking are logged and swallowed, so the original dispatch always runs and its result is
 * returned unchanged. Every other callback delegates straight to the original.
 */
package com.ixtelin.androidsdk.gesture;

import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.List;

/**
 * Wraps an activity window's callback: every call goes to the original callback, and touches are
 * also fed to the gesture detector and the SDK's motion listeners. Released keys are reported as
 * UI changes with their key code (back = 4).
 */
public class TouchWindowCallback implements Window.Callback {

    private final Window.Callback original;
    private final GestureDetector gestureDetector;

    public TouchWindowCallback(Window.Callback original, GestureDetector gestureDetector) {
        this.original = original;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The detector must see every action, down and move included, to recognise gestures;
            // it reports them to the listener it was built with.
            gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ApxController sdk = ApxController.getInstance();
                // This runs after the detector, so a fling recognised on this same up event is
                // saved first and onUp then skips the scroll.
                sdk.getGestureTracker().onUp(event);
                sdk.trackTouchEvent(event);
            }
        } catch (Exception e) {
            DebugLog.debug("ApxTouchCallback", "", e);
        }
        // Returning the original's result means tracking never changes whether the app consumes
        // the touch.
        return original.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only the release is reported, so a held key with repeated down events counts once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ApxController.getInstance().trackGesture(event.getKeyCode());
            }
        } catch (Exception e) {
            DebugLog.debug("ApxTouchCallback", "", e);
        }
        return original.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Window.Callback methods with a default body that are not overridden here run that
        // default instead of reaching the original callback.
        return original.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return original.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return original.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return original.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return original.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return original.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return original.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return original.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return original.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        original.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        original.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        original.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        original.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        original.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        original.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return original.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return original.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return original.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return original.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        original.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        original.onActionModeFinished(mode);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        original.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        original.onPointerCaptureChanged(hasCapture);
    }
}
