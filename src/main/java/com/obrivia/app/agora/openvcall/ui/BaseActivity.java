/*
 * Gives call screens a shared lifecycle around the application's worker thread. onCreate asks
 * MainApplication to set up the worker before any code in the subclass runs. onPostCreate calls
 * initUIandEvent only after the whole subclass onCreate has finished. onDestroy calls
 * deInitUIandEvent before the framework teardown. The accessors all go through that same worker,
 * so subclasses should not use them before super.onCreate.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.obrivia.app.agora.openvcall.model.EngineConfig;
import com.obrivia.app.agora.openvcall.model.MyEngineEventHandler;
import com.obrivia.app.agora.openvcall.model.WorkerThread;
import com.obrivia.app.application.MainApplication;

import io.agora.rtc.RtcEngine;

/**
 * Base of the call screens that use the application's worker thread. The worker is made sure of
 * before the subclass's onCreate body runs; initUIandEvent() runs once that body has set the
 * content view, and deInitUIandEvent() runs when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainApplication) getApplication()).initWorkerThread();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so subclasses can undo their setup while the activity is
        // still whole.
        deInitUIandEvent();
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    /**
     * Asks the worker each time rather than keeping the engine, so it always returns what the
     * worker currently holds.
     */
    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected final WorkerThread worker() {
        return ((MainApplication) getApplication()).getWorkerThread();
    }

    protected final EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        return worker().eventHandler();
    }
}
