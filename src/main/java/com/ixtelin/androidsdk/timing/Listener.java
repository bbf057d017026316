/*
 * Callback contract for the ticks counted by PeriodicTicker.
 */
package com.ixtelin.androidsdk.timing;

/**
 * Receives the ticks of a {@link PeriodicTicker}. The value passed is the ticker's tick count at
 * the time of the call.
 */
public interface Listener {
    void onTick(long tick);
}
