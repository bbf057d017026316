/*
 * Runnable whose run does nothing, for places that require a task.
 */
package com.ixtelin.androidsdk.scheduler;

public class NoOpRunnable implements Runnable {
    @Override
    public void run() {
        // no-op
    }
}
