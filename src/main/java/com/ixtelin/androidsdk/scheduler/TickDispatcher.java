/*
 * Passes ticks from the controller's scheduler to this package's listeners, converting each raw
 * tick by the controller's time offset. A listener is called only when the converted tick is a
 * multiple of its period. The dispatcher detaches itself when it has no listeners and reschedules
 * when one is added.
 */
package com.ixtelin.androidsdk.scheduler;

import com.ixtelin.androidsdk.ApxController;

import java.util.concurrent.CopyOnWriteArrayList;

public class TickDispatcher implements com.ixtelin.androidsdk.timing.TickListener {
    private CopyOnWriteArrayList<TickListener> listeners = new CopyOnWriteArrayList<>();
    private double timeScale = 0.1;
    /**
     * Set true when the dispatcher has detached itself; addListener uses it to reschedule.
     */
    private boolean started = false;

    public void start() {
        ApxController.getInstance().scheduleTask(this, 10);
        timeScale = ApxController.getInstance().getTimeOffset();
    }

    @Override
    public void onTick(long tick) {
        if (timeScale == 0)
            timeScale = 0.1;
        // Truncates toward zero, for example raw tick 37 with scale 0.1 gives 3.
        long scaledTick = (long) (tick * timeScale);
        if (listeners.size() == 0) {
            ApxController.getInstance().removeTickerListener(this);
            started = true;
        }
        for (TickListener listener : listeners) {
            if (scaledTick % listener.getPeriod() == 0)
                listener.onTick(scaledTick);
        }
    }

    public void addListener(TickListener listener) {
        if (started) {
            ApxController.getInstance().scheduleTask(this, 10);
            started = false;
        }
        listeners.add(listener);
    }

    public void removeListener(TickListener listener) {
        listeners.remove(listener);
    }
}
