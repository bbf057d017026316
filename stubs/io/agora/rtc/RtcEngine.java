// Stand-in for io.agora.rtc.RtcEngine (Agora RTC SDK 2.x): joins and leaves channels locally, carries no media.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The voice/video engine. There is no media server here: joining a channel succeeds and is
 * reported to the event handler, nobody else ever joins it, and no sound or picture flows.
 * Events come on the engine's own thread, in order.
 */
public abstract class RtcEngine {

    private static LocalEngine engine;

    /**
     * The engine: one per process; creating it again returns the same engine, now reporting to
     * the new handler. Null without a context.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            return null;
        }
        if (engine == null) {
            engine = new LocalEngine(handler);
        } else {
            engine.setHandler(handler);
        }
        return engine;
    }

    /**
     * Leaves any channel and frees the engine.
     */
    public static synchronized void destroy() {
        if (engine != null) {
            engine.shutdown();
            engine = null;
        }
    }

    public static TextureView CreateRendererView(Context context) {
        return new TextureView(context);
    }

    /**
     * Joins the channel as uid (0: the engine picks one); returns 0, or a negative error when
     * already in a channel or the name is empty.
     */
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int enableVideo();

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int switchCamera();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int setEnableSpeakerphone(boolean enabled);

    private static final class LocalEngine extends RtcEngine {

        private static final int ERR_INVALID_ARGUMENT = -2;
        private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

        private IRtcEngineEventHandler handler;
        private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "RtcEngine events");
                thread.setDaemon(true);
                return thread;
            }
        });
        private final Random random = new Random();

        private String channel;
        private int uid;
        private long joinedAt;

        LocalEngine(IRtcEngineEventHandler handler) {
            this.handler = handler;
        }

        synchronized void setHandler(IRtcEngineEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
            if (channelName == null || channelName.isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
            joinedAt = SystemClock.elapsedRealtime();
            final int joinedUid = uid;
            final IRtcEngineEventHandler target = handler;
            post(new Runnable() {
                @Override
                public void run() {
                    target.onJoinChannelSuccess(channelName, joinedUid, 0);
                }
            });
            return 0;
        }

        @Override
        public synchronized int leaveChannel() {
            if (channel == null) {
                return 0;
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            stats.users = 1;
            channel = null;
            final IRtcEngineEventHandler target = handler;
            post(new Runnable() {
                @Override
                public void run() {
                    target.onLeaveChannel(stats);
                }
            });
            return 0;
        }

        @Override
        public int enableVideo() {
            return 0;
        }

        @Override
        public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
            return 0;
        }

        @Override
        public int startPreview() {
            return 0;
        }

        @Override
        public int stopPreview() {
            return 0;
        }

        @Override
        public int setupLocalVideo(VideoCanvas local) {
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas remote) {
            return 0;
        }

        @Override
        public int switchCamera() {
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean muted) {
            return 0;
        }

        @Override
        public int setEnableSpeakerphone(boolean enabled) {
            return 0;
        }

        private void post(Runnable event) {
            if (handler != null && !events.isShutdown()) {
                events.execute(event);
            }
        }

        synchronized void shutdown() {
            leaveChannel();
            events.shutdown();
        }
    }
}
