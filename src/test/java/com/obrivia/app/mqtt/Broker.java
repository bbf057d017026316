package com.obrivia.app.mqtt;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import local.LocalServers;
import local.chat.BrokerRelay;
import local.user.UserBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test side of the messaging tests: a signed-in account whose MQTT service runs against the
 * mosquitto that .ci/run starts (loopback 1883), and other people as plain MQTT clients.
 */
public final class Broker {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    private static final List<MqttConnectionManagerService> CONNECTED = new ArrayList<>();

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (where Retrofit answers and local broadcasts land) until the condition holds. */
    public static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A new account on the stand-in backend, signed in on this device. */
    public static UserBackend.User signIn() throws Exception {
        // each test runs in a fresh Application: what an earlier test left in the process-wide
        // helpers (the S3 transfer helper, a permission check still open) belongs to that one
        for (Field left : new Field[]{Utility.class.getDeclaredField("transferUtility"),
                com.karumi.dexter.Dexter.class.getDeclaredField("instance")}) {
            left.setAccessible(true);
            left.set(null, null);
        }
        // so is an earlier test's broker connection: its service reads the process-wide preferences,
        // so once it reconnects it takes this account's topic and token for its own
        Field mqtt = MqttConnectionManagerService.class.getDeclaredField("mqttClient");
        mqtt.setAccessible(true);
        for (MqttConnectionManagerService earlier : CONNECTED) {
            MqttAsyncClient client = (MqttAsyncClient) mqtt.get(earlier);
            long end = System.currentTimeMillis() + 30000;
            while (client != null) {
                client.setCallback(null);
                try {
                    if (client.isConnected()) {
                        client.disconnectForcibly(0, 1000);
                    }
                    client.close(true);
                    client = null;
                } catch (MqttException stillConnecting) {
                    if (System.currentTimeMillis() > end) {
                        throw stillConnecting;
                    }
                    Thread.sleep(20);
                }
            }
        }
        CONNECTED.clear();
        LocalServers servers = LocalServers.ensureStarted();
        BrokerRelay.ensureStarted();
        int n = PHONES.incrementAndGet();
        UserBackend.User me = servers.user.addUser("+91970" + String.format("%07d", n), "Me " + n, "me" + n);
        PreferenceUtils.setCurrentUserId(me.id);
        PreferenceUtils.setCurrentUserToken(me.token);
        PreferenceUtils.setCurrentUserUsername(me.username);
        PreferenceUtils.setCurrentUserGcmToken("token-" + me.id);
        return me;
    }

    /** Starts the MQTT service as the screens do and waits until it is connected (its token reached the backend). */
    public static MqttConnectionManagerService connect() throws Exception {
        return connect(Robolectric.buildService(MqttConnectionManagerService.class).create());
    }

    /** Starts a created service (onCreate only, so far offline) and waits until it is connected. */
    public static MqttConnectionManagerService connect(ServiceController<MqttConnectionManagerService> created) throws Exception {
        // connect() is throttled to one attempt in 5 s per process; each test is a fresh start
        Field last = MqttConnectionManagerService.class.getDeclaredField("lastConnectTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        MqttConnectionManagerService service = created.startCommand(0, 1).get();
        CONNECTED.add(service);
        final String token = PreferenceUtils.getCurrentUserFcmToken("");
        await("connection", () -> BrokerRelay.ensureStarted().tokens().contains(token));
        return service;
    }

    /** Lets the screens bind the running service (Robolectric answers a bind with no binder otherwise). */
    public static void serveBinds(MqttConnectionManagerService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttConnectionManagerService.class), service.onBind(null));
    }

    /** Runs the other services the app started meanwhile (the S3 transfer service), as Android would. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!name.equals(MqttConnectionManagerService.class.getName())) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Someone else on the app: an MQTT client on their own topic. */
    public static final class Peer implements MqttCallback {
        public final String id;
        public final String username;
        public final String token;
        final MqttClient client;
        public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        private final Set<String> seen = new HashSet<>();

        /** A person on the app (an account of the stand-in backend) with their own connection. */
        public Peer(String name) throws MqttException {
            int n = PHONES.incrementAndGet();
            UserBackend.User user = LocalServers.ensureStarted().user.addUser("+91971" + String.format("%07d", n), name, name.toLowerCase() + n);
            this.id = user.id;
            this.username = user.username;
            this.token = user.token;
            client = new MqttClient(System.getProperty("local.mqtt.url", "tcp://localhost:1883"), "peer-" + id + "-" + System.nanoTime(), new MemoryPersistence());
            client.setCallback(this);
            client.connect();
            client.subscribe(id, 1);
        }

        public void subscribe(String topic) throws MqttException {
            client.subscribe(topic, 1);
        }

        public void send(String topic, Payload payload) throws MqttException {
            client.publish(topic, Payload.payloadToString(payload).getBytes(StandardCharsets.UTF_8), 1, false);
        }

        /** As the app publishes presence and typing: retained, for whoever subscribes later. */
        public void sendRetained(String topic, Payload payload) throws MqttException {
            client.publish(topic, Payload.payloadToString(payload).getBytes(StandardCharsets.UTF_8), 1, true);
        }

        void sendRaw(String topic, String json) throws MqttException {
            client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
        }

        /** Joins a call's channel as this person's media engine notes itself there (no media). */
        public void joinCall(String roomId, int agoraId) throws MqttException {
            client.publish("rtc/" + roomId + "/" + agoraId, ("{\"engine\":\"peer-" + id + "\"}").getBytes(StandardCharsets.UTF_8), 1, true);
        }

        /** Leaves a call's channel as this person's media engine empties its note there. */
        public void leaveCall(String roomId, int agoraId) throws MqttException {
            client.publish("rtc/" + roomId + "/" + agoraId, new byte[0], 1, true);
        }

        /** The next payload received (on any topic), parsed as the app parses it. */
        public Payload next() throws Exception {
            String[] message = nextRaw();
            return Utility.makePayload(message[1]);
        }

        /** The next message as {topic, body}. */
        String[] nextRaw() throws Exception {
            long end = System.currentTimeMillis() + 30000;
            String[] message;
            while ((message = received.poll(20, TimeUnit.MILLISECONDS)) == null) {
                if (System.currentTimeMillis() > end) {
                    fail(id + " received nothing");
                }
                ShadowLooper.idleMainLooper();
            }
            return message;
        }

        public void close() throws MqttException {
            client.disconnect();
            client.close();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // a repeat is dropped, as the app drops it by sender and time: the outbox may send an item
            // again, and each backend relay on the broker passes group messages on
            String body = new String(message.getPayload(), StandardCharsets.UTF_8);
            if (seen.add(topic + "\n" + body)) {
                received.add(new String[]{topic, body});
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    private Broker() {
    }
}
