// Stand-in for io.agora.rtc.RtcEngine (Agora RTC SDK 2.x): joins and leaves channels, tells the members of a channel
// about each other over the broker, carries no media.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import io.agora.rtc.video.VideoCanvas;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The voice/video engine. There is no media server here: joining a channel succeeds and is
 * reported to the event handler, and no sound or picture flows. The members of a channel find each
 * other on the broker of local.mqtt.url (default tcp://localhost:1883): each member keeps a
 * retained {"engine": id} on "rtc/CHANNEL/UID" while it is in the channel (emptied when it leaves
 * or its connection drops), and each engine reports the others as joined (with a first video frame
 * once video is on) and as offline when theirs is emptied. Events come on the engine's own thread,
 * in order.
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

    private static final class LocalEngine extends RtcEngine implements MqttCallback {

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

        private final String id = UUID.randomUUID().toString();
        /** The broker connection of the current channel (on the events thread only). */
        private MqttClient broker;
        private final Set<Integer> others = new LinkedHashSet<>();
        private boolean video;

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
            post(new Runnable() {
                @Override
                public void run() {
                    String mine = "rtc/" + channelName + "/" + joinedUid;
                    try {
                        broker = new MqttClient(System.getProperty("local.mqtt.url", "tcp://localhost:1883"),
                                "rtc-" + id + "-" + joinedUid, new MemoryPersistence());
                        broker.setCallback(LocalEngine.this);
                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setWill(mine, new byte[0], 1, true);
                        broker.connect(options);
                        broker.subscribe("rtc/" + channelName + "/+", 1);
                        broker.publish(mine, ("{\"engine\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8), 1, true);
                    } catch (MqttException e) {
                        // no broker: the channel has this member only
                        System.err.println("RtcEngine: " + e);
                    }
                }
            });
            return 0;
        }

        /** A member's retained note: theirs joined, empty left (the paho thread). */
        @Override
        public synchronized void messageArrived(String topic, MqttMessage message) {
            String prefix = channel == null ? null : "rtc/" + channel + "/";
            if (prefix == null || !topic.startsWith(prefix)) {
                return;
            }
            String note = new String(message.getPayload(), StandardCharsets.UTF_8);
            final int member;
            try {
                member = Integer.parseInt(topic.substring(prefix.length()));
            } catch (NumberFormatException notAMember) {
                return;
            }
            if (note.contains("\"" + id + "\"") || member == uid) {
                return;
            }
            final IRtcEngineEventHandler target = handler;
            final int elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
            if (note.isEmpty()) {
                if (others.remove(member)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // reason 0: the member quit
                            target.onUserOffline(member, 0);
                        }
                    });
                }
            } else if (others.add(member)) {
                final boolean withVideo = video;
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onUserJoined(member, elapsed);
                        if (withVideo) {
                            target.onFirstRemoteVideoDecoded(member, 640, 480, elapsed);
                        }
                    }
                });
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public synchronized int leaveChannel() {
            if (channel == null) {
                return 0;
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            stats.users = 1 + others.size();
            final String mine = "rtc/" + channel + "/" + uid;
            channel = null;
            others.clear();
            final IRtcEngineEventHandler target = handler;
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (broker != null && broker.isConnected()) {
                            broker.publish(mine, new byte[0], 1, true);
                            broker.disconnect();
                        }
                        if (broker != null) {
                            broker.close();
                        }
                    } catch (MqttException e) {
                        System.err.println("RtcEngine: " + e);
                    }
                    broker = null;
                    target.onLeaveChannel(stats);
                }
            });
            return 0;
        }

        @Override
        public synchronized int enableVideo() {
            video = true;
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
