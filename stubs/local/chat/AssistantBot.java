// Stand-in for the assistant bot's server: answers what users send to the MQTT topic "bot" on each sender's own topic.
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
import java.util.Locale;

import local.Media;

/**
 * Joins the broker (property local.mqtt.url, default tcp://localhost:1883) as the bot. A text (category 7) sent to
 * "bot" is answered on the sender's topic, with senderId "bot" and times just after the request's (so a repeated
 * request gives the same answers, which the app keeps once):
 * a question about the weather gets a weather card (24) whose temperature follows the request's latitude; anything
 * else gets a text (7) and the quick options (23) of what the bot offers in the request's country (as the app's help
 * lists them: IN all, AE no movies, elsewhere cabs, videos and weather). Receipts and other categories get nothing.
 */
public class AssistantBot implements MqttCallback {

    public static final String TOPIC = "bot";

    private static AssistantBot started;

    private final MqttClient client;

    private AssistantBot(String url) throws MqttException {
        client = new MqttClient(url, "assistant-bot-" + System.nanoTime(), new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe(TOPIC, 1);
    }

    /** Starts the bot once per JVM. */
    public static synchronized AssistantBot ensureStarted() {
        if (started == null) {
            try {
                started = new AssistantBot(System.getProperty("local.mqtt.url", "tcp://localhost:1883"));
            } catch (MqttException e) {
                throw new IllegalStateException("MQTT broker not reachable (is mosquitto running?)", e);
            }
        }
        return started;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        JsonObject request;
        try {
            request = new JsonParser().parse(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return;
        }
        if (!request.has("category") || request.get("category").getAsInt() != 7 || !request.has("senderId")
                || !request.has("time") || !request.has("data") || !request.get("data").isJsonObject()) {
            return;
        }
        String to = request.get("senderId").getAsString();
        long time = request.get("time").getAsLong();
        String text = string(request.getAsJsonObject("data"), "text").trim();
        String country = string(request, "country").isEmpty() ? "IN" : string(request, "country").toUpperCase(Locale.ROOT);
        float lat = request.has("lat") ? request.get("lat").getAsFloat() : 0;

        if (text.toLowerCase(Locale.ROOT).contains("weather")) {
            // warmer towards the equator: 32 at 0 degrees, 1 degree less for every 2.5 of latitude
            int temperature = Math.round(32 - Math.abs(lat) / 2.5f);
            JsonObject weather = new JsonObject();
            weather.addProperty("temperature", String.valueOf(temperature));
            weather.addProperty("imageUrl", Media.url("weather/" + (temperature >= 25 ? "sunny" : "cloudy") + ".png"));
            send(to, 24, weather, time + 1);
            return;
        }
        String offers = offers(country);
        JsonObject answer = new JsonObject();
        answer.addProperty("text", greeting(text)
                ? "Hi " + string(request, "name") + "! Here is what I can find for you: " + offers.replace(",", ", ")
                : "I can't help with \"" + text + "\" yet. Try one of these: " + offers.replace(",", ", "));
        send(to, 7, answer, time + 1);
        JsonObject options = new JsonObject();
        options.addProperty("options", offers);
        send(to, 23, options, time + 2);
    }

    private static boolean greeting(String text) {
        return text.toLowerCase(Locale.ROOT).matches("(hi|hello|hey|help)\\b.*");
    }

    /** What the bot offers in a country, as the quick options (comma separated). */
    static String offers(String country) {
        if (country.equals("IN")) {
            return "Food,Movies,Deals,Cabs,Videos,Weather";
        }
        if (country.equals("AE")) {
            return "Food,Deals,Cabs,Videos,Weather";
        }
        return "Cabs,Videos,Weather";
    }

    private void send(String to, int category, JsonObject data, long time) throws MqttException {
        JsonObject payload = new JsonObject();
        payload.addProperty("category", category);
        payload.addProperty("senderId", TOPIC);
        payload.addProperty("name", "Assistant");
        payload.add("data", data);
        payload.addProperty("time", time);
        client.publish(to, payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
