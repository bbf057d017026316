/*
 * Drives time-based work from one daemon thread that sleeps for a fixed interval, bumps a shared
 * tick count and calls the due listeners. start and stop are synchronized and swap the thread
 * field. Each loop checks that it is still the current thread, so a thread replaced by a stop and
 * start pair exits instead of ticking twice. The listener map is concurrent, so listeners can be
 * added or removed from any thread while a tick iterates over it. Changes during a tick may or may
 * not be seen by that tick.
 */
package com.ixtelin.androidsdk.timing;

import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts ticks of a fixed interval on its own thread. The tick count is the SDK's session time.
 * A listener added with a period of n is called with the current count on every n-th tick.
 */
public class PeriodicTicker {

    private final long intervalMillis;
    private final Map<Listener, Integer> listeners = new ConcurrentHashMap<>();
    private volatile long tickCount = 0;
    private volatile boolean running = false;
    private volatile Thread thread;

    /**
     * @param intervalSeconds length of one tick, e.g. 0.1 for ten ticks a second
     */
    public PeriodicTicker(double intervalSeconds) {
        // Never below 1 ms, so a zero or tiny interval cannot spin the thread.
        this.intervalMillis = Math.max(1L, Math.round(intervalSeconds * 1000));
    }

    /**
     * Starts a new ticking thread. The count goes on from where it stopped; a running ticker is
     * left as it is.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        // A new Thread object every start, since a Java thread cannot be restarted; the loop
        // compares against this field to know it is still the live one.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "IxtelinTicker");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            // Interrupting wakes the sleep at once, so the old thread returns without waiting out
            // the interval; clearing the field also makes its identity check fail.
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * The running check is unsynchronized, but start re-checks under the lock, so two racing
     * callers still start only one thread.
     */
    public void startIfStopped() {
        if (!running) {
            start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void resetTickCount() {
        // The count is not synchronized with tick, so a reset during a tick can be overwritten by
        // that tick's increment.
        tickCount = 0;
    }

    public long getTickCount() {
        return tickCount;
    }

    /**
     * Adding a listener again replaces its period. A period below 1 counts as 1.
     */
    public void addListener(Listener listener, int period) {
        if (listener != null) {
            listeners.put(listener, Math.max(1, period));
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void loop() {
        Thread self = Thread.currentThread();
        // Stops when either stop cleared the flag or a newer thread replaced this one.
        while (running && thread == self) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            // Checked again after the sleep, because stop may have run while this thread was
            // sleeping but before the interrupt landed.
            if (!running || thread != self) {
                return;
            }
            tick();
        }
    }

    /**
     * One tick: the count goes up and every listener due on it is called on this thread. A
     * listener that throws does not stop the others.
     */
    void tick() {
        // Example: with a 100 ms interval, a listener of period 10 is called at counts 10, 20, 30,
        // that is, once a second, and receives that count.
        long current = ++tickCount;
        for (Map.Entry<Listener, Integer> entry : listeners.entrySet()) {
            if (current % entry.getValue() == 0) {
                try {
                    entry.getKey().onTick(current);
                } catch (Exception e) {
                    DebugLog.debug("ApxTicker", "", e);
                }
            }
        }
    }
}
