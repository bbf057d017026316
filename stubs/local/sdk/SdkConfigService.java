// Stand-in for the analytics SDK's config server (server.analytics-sdk.example): instances, SDK config, message campaigns.
package local.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /v1/api/apps/KEY/instances: records the device (by device_info.device_uuid) and answers
 * with the SDK config set for the app, or status IXTELIN_STATUS_NO_CONFIG when none is set.
 * PUT /v1/api/apps/KEY/config sets that config.
 * GET /v1/message-config/messages?appId=KEY&amp;userId=ID answers {"messages": [...]}: the app's
 * campaigns, without those whose optional "user_ids" leave the user out. POST with ?appId=KEY
 * adds or replaces (same "_id") a campaign; DELETE with ?appId=KEY&amp;id=ID removes one.
 */
public class SdkConfigService extends SdkService {

    public static final String HOST = "server.analytics-sdk.example";

    private final Map<String, JsonObject> configs = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> instances = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> messages = new LinkedHashMap<>();

    public SdkConfigService() {
        super(HOST);
    }

    @Override
    synchronized Reply handle(String method, String path, Map<String, String> query, JsonElement body) {
        String[] segments = segments(path);
        String app = appKey(segments, "instances");
        if (app != null && method.equals("POST")) {
            return registerInstance(app, body.getAsJsonObject());
        }
        app = appKey(segments, "config");
        if (app != null && method.equals("PUT")) {
            configs.put(app, body.getAsJsonObject());
            return Reply.success(body);
        }
        if (path.equals("/v1/message-config/messages")) {
            app = query.get("appId");
            if (app == null || app.isEmpty()) {
                return Reply.error(400, "appId missing");
            }
            switch (method) {
                case "GET":
                    return listMessages(app, query.get("userId"));
                case "POST":
                    return putMessage(app, body.getAsJsonObject());
                case "DELETE":
                    Map<String, JsonObject> appMessages = messages.get(app);
                    JsonObject removed = appMessages != null ? appMessages.remove(query.get("id")) : null;
                    return removed != null ? Reply.success(removed) : Reply.notFound(method, path);
                default:
                    break;
            }
        }
        return Reply.notFound(method, path);
    }

    private Reply registerInstance(String app, JsonObject instance) {
        JsonObject device = instance.getAsJsonObject("device_info");
        if (device == null || !device.has("device_uuid")) {
            return Reply.error(400, "device_info.device_uuid missing");
        }
        Map<String, JsonObject> appInstances = instances.get(app);
        if (appInstances == null) {
            appInstances = new LinkedHashMap<>();
            instances.put(app, appInstances);
        }
        appInstances.put(device.get("device_uuid").getAsString(), instance);
        JsonObject config = configs.get(app);
        return config != null ? Reply.success(config) : Reply.status("IXTELIN_STATUS_NO_CONFIG", null);
    }

    private Reply putMessage(String app, JsonObject message) {
        if (!message.has("_id")) {
            return Reply.error(400, "_id missing");
        }
        Map<String, JsonObject> appMessages = messages.get(app);
        if (appMessages == null) {
            appMessages = new LinkedHashMap<>();
            messages.put(app, appMessages);
        }
        appMessages.put(message.get("_id").getAsString(), message);
        return Reply.success(message);
    }

    private Reply listMessages(String app, String userId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> appMessages = messages.get(app);
        if (appMessages != null) {
            for (JsonObject message : appMessages.values()) {
                JsonArray users = message.getAsJsonArray("user_ids");
                if (users == null || (userId != null && users.contains(new com.google.gson.JsonPrimitive(userId)))) {
                    list.add(message);
                }
            }
        }
        JsonObject details = new JsonObject();
        details.add("messages", list);
        return Reply.success(details);
    }

    /** Sets the SDK config the app's instances get (same as PUT .../config). */
    public synchronized void setConfig(String app, JsonObject config) {
        configs.put(app, config);
    }

    /** Adds or replaces a campaign (same as POST .../messages). */
    public synchronized void putMessage(String app, String messageJson) {
        putMessage(app, com.google.gson.JsonParser.parseString(messageJson).getAsJsonObject());
    }

    /** The devices registered for the app, latest request per device. */
    public synchronized List<JsonObject> getInstances(String app) {
        Map<String, JsonObject> appInstances = instances.get(app);
        return appInstances != null ? new ArrayList<>(appInstances.values()) : new ArrayList<JsonObject>();
    }
}
