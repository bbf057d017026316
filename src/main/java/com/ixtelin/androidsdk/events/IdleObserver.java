/*
 * Observer that supplies its own idle threshold and is called back when idling is reported.
 */
package com.ixtelin.androidsdk.events;

public interface IdleObserver {
    double getIdleThreshold();

    void onIdling(double timeStamp);

}
