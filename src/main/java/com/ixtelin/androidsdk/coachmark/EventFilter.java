/*
 * Declares one test for whether a gesture event is accepted.
 */
package com.ixtelin.androidsdk.coachmark;

import com.ixtelin.androidsdk.event.GestureEvent;

interface EventFilter {
    boolean accepts(GestureEvent target);
}
