/*
 * Measures device-wide download traffic once per second on its own HandlerThread and feeds each
 * byte and time delta to NetworkStrengthTracker. A single lazily created instance owns the thread.
 * start posts the first message, and the handler then reposts itself every 1000 ms, calling sample
 * each time. The first sample only records a byte baseline, so the tracker receives data from the
 * second tick on.
 */
package com.ixtelin.androidsdk.g.monitors.network;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ixtelin.androidsdk.support.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceBandwidthSampler {
    private static class InstanceHolder {
        /**
         * The holder class defers creating the instance, its thread and its tracker link until
         * getInstance is first called.
         */
        public static final DeviceBandwidthSampler INSTANCE =
                new DeviceBandwidthSampler(NetworkStrengthTracker.getInstance());
    }

    public static DeviceBandwidthSampler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HandlerThread samplingThread;
    private SampleHandler handler;
    /**
     * Counts start calls; only the change from 0 schedules sampling.
     */
    private AtomicInteger running;
    private final NetworkStrengthTracker tracker;


    // Total received bytes at the last sample; -1 before the first one.
    private static long lastRxBytes = -1;
    private long lastSampleTime;

    private static final int MSG_START_SAMPLING = 1;

    private DeviceBandwidthSampler(final NetworkStrengthTracker tracker) {
        this.tracker = tracker;
        this.running = new AtomicInteger();
        samplingThread = new HandlerThread("ParseThread");
        samplingThread.start();
        // The thread was started just above, so getLooper returns its looper and the handler runs
        // sample on that thread.
        this.handler = new SampleHandler(samplingThread.getLooper());
    }

    /**
     * Starts sampling on the first call; later calls only increase the start count.
     */
    public void start() {
        if (running.getAndIncrement() == 0) {
            handler.startSampling();
            lastSampleTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Computes the number of bytes downloaded since last call, and notifies the tracker
     * of the new sample. This method must be called repeatedly at a regular interval to
     * take samples of network traffic.
     */
    protected void sample() {
        try {
            long rxBytes = TrafficStats.getTotalRxBytes();
            // Example: received totals of 10,000 and then 12,000 bytes, with 1000 ms between
            // ticks, give tracker.addSample(2000, 1000).
            long delta = rxBytes - lastRxBytes;

            // Skipped while the baseline is negative, which happens on the first tick, and on
            // every tick if TrafficStats returns -1 because counters are unsupported.
            if (lastRxBytes >= 0) {
                synchronized (this) {
                    long nowTime = SystemClock.elapsedRealtime();
                    long deltaTime = nowTime - lastSampleTime;
                    tracker.addSample(delta, deltaTime);
                    lastSampleTime = nowTime;
                }
            }

            lastRxBytes = rxBytes;
        } catch (Exception e) {
            DebugLog.error("DeviceBandwidthSampler", "Error occurred while adding sample", e);
        }
    }


    private class SampleHandler extends Handler {
        public SampleHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SAMPLING: {
                    sample();
                    sendEmptyMessageDelayed(MSG_START_SAMPLING, 1000);
                }
                break;
                default:
                    throw new IllegalArgumentException("Unknown what=" + msg.what);
            }
        }

        public void startSampling() {
            sendEmptyMessage(MSG_START_SAMPLING);
        }
    }
}
