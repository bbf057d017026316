/*
 * Turns periodic ticks into idle notifications for subscribed `IdleObserver`s. `init` replaces the
 * scale with the controller's time offset and schedules this dispatcher with the controller at 10.
 * Each tick scales the time and subtracts an offset. The offset is reset to the scaled session
 * time whenever the screen condition changes or a gesture result arrives. An observer fires only
 * when the scaled, offset time is an exact multiple of its threshold.
 */
package com.ixtelin.androidsdk.timer;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.ConfigCallback;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.events.IdleObserver;
import com.ixtelin.androidsdk.events.ScreenInfo;
import com.ixtelin.androidsdk.gesture.ResultListener;
import com.ixtelin.androidsdk.timing.TickListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class TickDispatcher implements ConfigCallback, TickListener, ResultListener {

    /**
     * Defaults to 0.1 until `init` replaces it.
     */
    private double scale = 1.0/10.0;
    private double offset = 0;
    /**
     * A `LinkedBlockingQueue`'s iterator tolerates concurrent adds and removes, so subscribers can
     * change while `onTick` is iterating.
     */
    private BlockingQueue<IdleObserver> subscribers = new LinkedBlockingQueue<IdleObserver>();

    public void init(JSONObject params) {
        scale = ApxController.getInstance().getTimeOffset();
        ApxController.getInstance().scheduleTask(this, 10);
    }

    /**
     * Registers this dispatcher with the controller as event listener and config callback on every
     * call, not just the first.
     */
    public void addSubscriber(IdleObserver observer) {
        ApxController.getInstance().addEventListener(this);
        ApxController.getInstance().addConfigCallback(this);
        subscribers.add(observer);
    }

    public void removeSubscriber(IdleObserver observer) {
        subscribers.remove(observer);
    }

    @Override
    public void onTick(long time) {
        // Example: with scale 0.1 and offset 0, a time of 1250 gives 125; after the offset is set
        // to 100 it gives 25. The cast truncates toward zero.
        long newTime = (long)(time * scale - offset);
        for(IdleObserver idleObserver : subscribers) {
            // A threshold of 25 fires at 125 but not at 126, so a tick sequence that skips an
            // exact multiple skips that notification. A threshold of 0 throws
            // `ArithmeticException`.
            if((newTime % idleObserver.getIdleThreshold()) == 0) {
                idleObserver.onIdling(newTime);
            }
        }
    }

    @Override
    public void onConditionChanged(ScreenInfo oldScreen, ScreenInfo newScreen) {
        // Both callbacks store the scaled session time, so later ticks count from this point.
        offset = ApxController.getInstance().getSessionTime() * scale;
    }

    @Override
    public void onResult(GestureEvent gestureEvent) {
        offset = ApxController.getInstance().getSessionTime() * scale;
    }
}
