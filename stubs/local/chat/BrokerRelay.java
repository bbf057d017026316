// Stand-in for the own backend's MQTT side: group messages sent to the topic "broker" go on to each member, device
// tokens sent to "fcm" are kept, and "deactivate" can be sent to an install.
package local.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins the broker (property local.mqtt.url, default tcp://localhost:1883) as the backend. Group membership is
 * learnt from the group payloads themselves: create (3) gives the member list, join (4) adds the new members,
 * leave (5) removes one. Every group payload is sent on to each member's own topic except its sender (memberId).
 */
public class BrokerRelay implements MqttCallback {

    private static BrokerRelay started;

    private final MqttClient client;
    private final Map<String, Set<String>> groups = new LinkedHashMap<>();
    private final List<String> tokens = new ArrayList<>();

    private BrokerRelay(String url) throws MqttException {
        client = new MqttClient(url, "backend-relay-" + System.nanoTime(), new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe(new String[]{"broker", "fcm"}, new int[]{1, 1});
    }

    /** Starts the relay once per JVM. */
    public static synchronized BrokerRelay ensureStarted() {
        if (started == null) {
            try {
                started = new BrokerRelay(System.getProperty("local.mqtt.url", "tcp://localhost:1883"));
            } catch (MqttException e) {
                throw new IllegalStateException("MQTT broker not reachable (is mosquitto running?)", e);
            }
        }
        return started;
    }

    /** Device tokens received on "fcm", oldest first. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    /** Members known for a group id (empty when unknown). */
    public synchronized Set<String> members(String groupId) {
        Set<String> members = groups.get(groupId);
        return members == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(members);
    }

    /** Sends a raw body to a topic, as the backend does (e.g. "deactivate"). */
    public void send(String topic, String body) throws MqttException {
        client.publish(topic, body.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String body = new String(message.getPayload(), StandardCharsets.UTF_8);
        JsonObject json;
        try {
            json = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return;
        }
        if (topic.equals("fcm")) {
            synchronized (this) {
                tokens.add(json.has("deviceToken") ? json.get("deviceToken").getAsString() : "");
            }
            return;
        }
        String groupId = string(json, "senderId");
        String sender = string(json, "memberId");
        JsonObject data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : new JsonObject();
        List<String> to;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (members == null) {
                members = new LinkedHashSet<>();
                groups.put(groupId, members);
            }
            int category = json.has("category") ? json.get("category").getAsInt() : -1;
            if (category == 3) {
                members.addAll(ids(string(data, "members")));
            } else if (category == 4) {
                members.addAll(ids(string(data, "newMembers")));
            }
            to = new ArrayList<>(members);
            if (category == 5) {
                members.remove(string(data, "member"));
            }
        }
        for (String member : to) {
            if (!member.equals(sender)) {
                client.publish(member, message.getPayload(), 1, false);
            }
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
