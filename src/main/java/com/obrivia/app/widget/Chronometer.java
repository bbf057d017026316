/*
 * Keeps the timer text in step with SystemClock.elapsedRealtime through one Runnable, posted on
 * the main looper once a second. start and stop set started; window attach, detach and visibility
 * changes set visible. Each of them calls updateRunning, which posts or removes the Runnable only
 * when the combined state changes. The text is always recomputed from base, so time spent hidden
 * is never lost.
 */
package com.obrivia.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.util.AttributeSet;

/**
 * Call timer: shows the time elapsed since getBase() (on the SystemClock.elapsedRealtime clock)
 * as MM:SS or H:MM:SS, refreshed once a second while started and visible, and tells its listener
 * on each tick.
 */
public class Chronometer extends AppCompatTextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(Chronometer chronometer);
    }

    private long base;
    private boolean started;
    private boolean visible;
    private boolean running;
    private OnChronometerTickListener onChronometerTickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick reposts itself one second later, and the chain ends the first time it runs
            // with running false.
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Chronometer(Context context) {
        this(context, null);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    public void setBase(long base) {
        this.base = base;
        // The listener is told before the text is redrawn, so a listener reading getText here
        // still sees the value computed from the old base.
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        onChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return onChronometerTickListener;
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        visible = getWindowVisibility() == VISIBLE;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        updateRunning();
    }

    private synchronized void updateText(long now) {
        // Integer division rounds down to whole seconds, and a base in the future shows 0.
        // formatElapsedTime shows 75 seconds as 01:15 and 3725 seconds as 1:02:05.
        long seconds = (now - base) / 1000;
        if (seconds < 0) {
            seconds = 0;
        }
        setText(DateUtils.formatElapsedTime(seconds));
    }

    /**
     * Ticks only while started and shown, so a hidden timer costs nothing; the text catches up on
     * the next tick because it is computed from base.
     */
    private void updateRunning() {
        boolean shouldRun = visible && started;
        if (shouldRun != running) {
            if (shouldRun) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                // The first delayed tick comes one second after this immediate refresh and
                // listener call.
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
            running = shouldRun;
        }
    }

    void dispatchChronometerTick() {
        if (onChronometerTickListener != null) {
            onChronometerTickListener.onChronometerTick(this);
        }
    }
}
