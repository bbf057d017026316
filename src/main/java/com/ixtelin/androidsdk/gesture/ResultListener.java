/*
 * Declares a single callback, onResult, that is given a GestureEvent.
 */
package com.ixtelin.androidsdk.gesture;

import com.ixtelin.androidsdk.event.GestureEvent;

public interface ResultListener {
    void onResult(GestureEvent gestureEvent);
}
