/*
 * Starts the process-wide libraries in a fixed order, sets the static context first, and keeps
 * static flags and a pending share payload that screens and services read directly. The database
 * starts before anything else that might query it, and the image pipeline starts last inside its
 * own try block, so the earlier set-up is done even when it fails. The video call worker thread is
 * created on demand, and all access to it goes through synchronized methods, so one call's start
 * and stop cannot interleave with another's.
 */
package com.obrivia.app.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtelin.androidsdk.IxtelinSDK;
import com.library.zomato.ordering.common.OrderSDK;
import com.obrivia.app.BuildConfig;
import com.obrivia.app.agora.openvcall.model.WorkerThread;
import com.obrivia.app.models.mqtt.Payload;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.branch.referral.Branch;
import timber.log.Timber;

/**
 * The app's process-wide state and the start-up of the libraries nothing else starts: the
 * database, the analytics SDK, deep links, the ordering library and the image pipeline. It also
 * owns the worker thread of the video call engine while a call runs.
 */
public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    /** The id this app is known by to the analytics SDK's server. */
    private static final String IXTELIN_APP_ID = "com.obrivia.app";

    /**
     * The application context. Set first thing in onCreate, before any library starts: the
     * preferences (and through them almost every class) read it.
     */
    public static Context mContext;

    /**
     * A shared item waiting to be forwarded (a card picked in discover, a file from another app):
     * set by the screen that picks it, read and cleared by the chat list or contact screen the
     * user sends it from.
     */
    public static Payload payload;

    /** True while a conversation screen is in front; its messages then make no notification. */
    public static boolean isActivityConversationVisible;
    /** True while the bot's conversation screen is in front. */
    public static boolean isActivityBotVisible;
    /** True when the conversation in front is with the user a new message is from. */
    public static boolean isSameUser;

    /**
     * Null when no call is active; it is only read or written inside the synchronized methods
     * below.
     */
    private WorkerThread mWorkerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        if (BuildConfig.DEBUG) {
            // Timber drops messages when no tree is planted, so release builds log nothing through
            // Timber.
            Timber.plant(new Timber.DebugTree());
        }

        // The database must be initialised before any Crud query or model save, and those can run
        // as soon as other components start.
        FlowManager.init(new FlowConfig.Builder(this).build());

        // Registered here rather than only in the splash screen, so deep links opened into any
        // screen find the session object.
        Branch.getAutoInstance(this);

        // The analytics SDK is started with the fixed app id above and this Application.
        IxtelinSDK.initialize(IXTELIN_APP_ID, this);

        // The food ordering library: its request cache, order requests and saved session.
        OrderSDK.init(this);

        initImagePipeline();
    }

    /**
     * Drawee views (GIFs, stickers) need the pipeline started. It loads native code; where that
     * can't run (a plain JVM), the failure is logged and the rest of the app starts without it.
     */
    private void initImagePipeline() {
        try {
            Fresco.initialize(this);
        } catch (Throwable t) {
            Log.e(TAG, "Fresco could not be initialized: drawee views will not load images", t);
        }
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Starts the call engine's worker thread once and waits until it can take work.
     */
    public synchronized void initWorkerThread() {
        // The null check under the lock makes repeat calls return at once, so at most one worker
        // thread ever exists.
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            // Blocks the calling thread until the worker can take work, so callers can use
            // getWorkerThread right after this returns.
            mWorkerThread.waitForReady();
        }
    }

    /**
     * Returns null before initWorkerThread or after deInitWorkerThread.
     */
    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    /**
     * Stops the worker thread after the call and waits for it to end.
     */
    public synchronized void deInitWorkerThread() {
        // Stopping when nothing was started does nothing.
        if (mWorkerThread == null) {
            return;
        }
        mWorkerThread.exit();
        try {
            // Waits for the thread's run to end after exit asks it to stop.
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The reference is cleared even if join was interrupted, so the next initWorkerThread
        // always creates a new thread.
        mWorkerThread = null;
    }
}
