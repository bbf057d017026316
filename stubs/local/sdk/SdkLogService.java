// Stand-in for the analytics SDK's own server (server.example): the SDK's error logs and package lists.
package local.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /v1/api/apps/KEY/logs adds the body's "exceptions" to the app's log; POST
 * /v1/api/apps/KEY/packages keeps the latest package list per device
 * (basic_info.device_uuid). GET on either path lists what is stored.
 */
public class SdkLogService extends SdkService {

    public static final String HOST = "server.example";

    private final Map<String, List<JsonObject>> logs = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> packages = new LinkedHashMap<>();

    public SdkLogService() {
        super(HOST);
    }

    @Override
    synchronized Reply handle(String method, String path, Map<String, String> query, JsonElement body) {
        String[] segments = segments(path);
        String app = appKey(segments, "logs");
        if (app != null) {
            if (method.equals("POST")) {
                return storeLog(app, body.getAsJsonObject());
            } else if (method.equals("GET")) {
                return Reply.success(list(getLogs(app)));
            }
        }
        app = appKey(segments, "packages");
        if (app != null) {
            if (method.equals("POST")) {
                return storePackages(app, body.getAsJsonObject());
            } else if (method.equals("GET")) {
                return Reply.success(list(getPackages(app)));
            }
        }
        return Reply.notFound(method, path);
    }

    private Reply storeLog(String app, JsonObject log) {
        JsonArray exceptions = log.getAsJsonArray("exceptions");
        if (exceptions == null) {
            return Reply.error(400, "exceptions missing");
        }
        List<JsonObject> appLogs = logs.get(app);
        if (appLogs == null) {
            appLogs = new ArrayList<>();
            logs.put(app, appLogs);
        }
        for (JsonElement exception : exceptions) {
            JsonObject entry = exception.getAsJsonObject().deepCopy();
            if (log.has("session_id")) {
                entry.add("session_id", log.get("session_id"));
            }
            appLogs.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", appLogs.size());
        return Reply.success(reply);
    }

    private Reply storePackages(String app, JsonObject upload) {
        JsonObject basicInfo = upload.getAsJsonObject("basic_info");
        if (basicInfo == null || !basicInfo.has("device_uuid") || !upload.has("packages_info")) {
            return Reply.error(400, "basic_info.device_uuid or packages_info missing");
        }
        Map<String, JsonObject> appPackages = packages.get(app);
        if (appPackages == null) {
            appPackages = new LinkedHashMap<>();
            packages.put(app, appPackages);
        }
        appPackages.put(basicInfo.get("device_uuid").getAsString(), upload);
        return Reply.success(new JsonObject());
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** The SDK errors reported for the app, each with the session it was sent from. */
    public synchronized List<JsonObject> getLogs(String app) {
        List<JsonObject> appLogs = logs.get(app);
        return appLogs != null ? new ArrayList<>(appLogs) : new ArrayList<JsonObject>();
    }

    /** The latest package upload of each device of the app. */
    public synchronized List<JsonObject> getPackages(String app) {
        Map<String, JsonObject> appPackages = packages.get(app);
        return appPackages != null ? new ArrayList<>(appPackages.values()) : new ArrayList<JsonObject>();
    }
}
