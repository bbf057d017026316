/*
 * Runs a looper thread that owns the RtcEngine. The engine is created on first need with
 * MyEngineEventHandler's callback, video turned on and the profile fixed. Each action first checks
 * which thread it is on. Off the worker, it packs its arguments into a Message and sends it to the
 * handler, which calls the same method on the worker, so actions run one at a time in the order
 * sent. The posting paths use mWorkerHandler, which exists only after run() starts, so callers
 * must wait for readiness first. exit destroys the engine, quits the looper and detaches the
 * handler.
 */
package com.obrivia.app.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;

import com.obrivia.app.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The thread that owns the one RtcEngine of the app. The engine is created on this thread when it
 * starts; join, leave and preview asked for from another thread are posted here and run in order.
 * The application starts it once (start() then waitForReady()) and ends it with exit().
 */
public class WorkerThread extends Thread {

    private static final String TAG = "WorkerThread";

    /**
     * Message codes read by WorkerThreadHandler's switch. They only need to differ from each
     * other.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010;

    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;

    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;

    private static final int ACTION_WORKER_PREVIEW = 0X2014;

    /**
     * Video profile used for every call (the same value the older call screen sets by hand).
     */
    private static final int VIDEO_PROFILE = 30;

    private final Context mContext;

    private final EngineConfig mEngineConfig;

    private final MyEngineEventHandler mEngineEventHandler;

    private WorkerThreadHandler mWorkerHandler;

    /**
     * volatile because the worker writes it while waitForReady polls it from another thread.
     */
    private volatile boolean mReady;

    /**
     * Created and destroyed only on the worker, although getRtcEngine hands it to any caller.
     */
    private RtcEngine mRtcEngine;

    private static final class WorkerThreadHandler extends Handler {

        /**
         * Nulled by release, after which handleMessage logs and ignores every message.
         */
        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.mWorkerThread == null) {
                Log.w(TAG, "handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT:
                    mWorkerThread.exit();
                    break;
                case ACTION_WORKER_JOIN_CHANNEL:
                    // The arguments arrive boxed in an Object[] in the order the posting method
                    // packed them, and these casts depend on that order.
                    Object[] join = (Object[]) msg.obj;
                    mWorkerThread.joinChannel((String) join[0], (Integer) join[1]);
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    mWorkerThread.leaveChannel((String) msg.obj);
                    break;
                case ACTION_WORKER_PREVIEW:
                    Object[] preview = (Object[]) msg.obj;
                    mWorkerThread.preview((Boolean) preview[0], (TextureView) preview[1], (Integer) preview[2]);
                    break;
            }
        }
    }

    public WorkerThread(Context context) {
        this.mContext = context;
        this.mEngineConfig = new EngineConfig();
        this.mEngineEventHandler = new MyEngineEventHandler(mEngineConfig);
    }

    /**
     * Blocks the caller until run() has made the engine and the handler, so the getters and the
     * posting methods can be used right after.
     */
    public final void waitForReady() {
        // Polls every 20 ms. If interrupted, it restores the interrupt flag and returns early,
        // possibly before the engine is ready.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            Log.d(TAG, "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    @Override
    public void run() {
        // Must precede creating the handler, because a Handler built with no looper binds to the
        // current thread's looper.
        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        // The engine is built before mReady is set, so a caller released by waitForReady finds
        // getRtcEngine non-null.
        ensureRtcEngineReadyLock();

        mReady = true;

        // blocks here until exit() quits the looper
        Looper.loop();
    }

    private boolean isOnWorker() {
        return Thread.currentThread() == this;
    }

    public final void joinChannel(final String channel, int uid) {
        // Off the worker, the call is queued and this method returns before the join has happened.
        if (!isOnWorker()) {
            Message msg = new Message();
            msg.what = ACTION_WORKER_JOIN_CHANNEL;
            msg.obj = new Object[]{channel, uid};
            mWorkerHandler.sendMessage(msg);
            return;
        }

        ensureRtcEngineReadyLock();

        // Set before joining: onJoinChannelSuccess then replaces the uid with the one the engine
        // gave (when 0 was asked for).
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;

        mRtcEngine.joinChannel(null, channel, "OpenVCall", uid);

        Log.d(TAG, "joinChannel " + channel + " " + uid);
    }

    public final void leaveChannel(String channel) {
        if (!isOnWorker()) {
            Message msg = new Message();
            msg.what = ACTION_WORKER_LEAVE_CHANNEL;
            msg.obj = channel;
            mWorkerHandler.sendMessage(msg);
            return;
        }

        // Leaving is skipped when there is no engine, but the config is reset either way.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }

        mEngineConfig.reset();
        Log.d(TAG, "leaveChannel " + channel);
    }

    /**
     * Starts the local preview into the given view for uid, or stops it (the view is then unused
     * and may be null).
     */
    public final void preview(boolean start, TextureView view, int uid) {
        if (!isOnWorker()) {
            Message msg = new Message();
            msg.what = ACTION_WORKER_PREVIEW;
            msg.obj = new Object[]{start, view, uid};
            mWorkerHandler.sendMessage(msg);
            return;
        }

        // Makes sure the engine exists before use, building it if needed.
        ensureRtcEngineReadyLock();
        if (start) {
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            String appId = mContext.getString(R.string.agora_app_id);
            try {
                // Created with the shared callback object, so every engine event reaches the
                // handlers registered with mEngineEventHandler.
                mRtcEngine = RtcEngine.create(mContext, appId, mEngineEventHandler.mRtcEventHandler);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // A creation failure is logged and rethrown unchecked with the stack trace in its
                // message, and the engine stays null.
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoProfile(VIDEO_PROFILE, false);
            // Recorded in the config so other code can read the profile the engine was given.
            mEngineConfig.mVideoProfile = VIDEO_PROFILE;
        }
        return mRtcEngine;
    }

    /**
     * Ends the thread: the engine is destroyed and the looper quits. From another thread the exit
     * is queued behind the work already posted.
     */
    public final void exit() {
        if (!isOnWorker()) {
            // Queued behind messages already sent, so earlier joins, leaves and previews run
            // before the engine is destroyed.
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            return;
        }

        // Cleared first, so a later waitForReady keeps polling instead of returning.
        mReady = false;

        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and takes no instance, so the field is nulled by hand
            // afterwards.
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        Looper.myLooper().quit();

        // From here on, handleMessage logs and drops any message it still receives.
        mWorkerHandler.release();

        Log.d(TAG, "exit() > end");
    }
}
