/*
 * Receives scaled ticks whose value is a multiple of getPeriod.
 */
package com.ixtelin.androidsdk.scheduler;

public interface TickListener {

    void onTick(long tick);

    long getPeriod();
}
