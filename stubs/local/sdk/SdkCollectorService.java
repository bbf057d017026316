// Stand-in for the analytics SDK's collector (collector.example): stores uploaded sessions and incidents.
package local.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /v1/api/apps/KEY/sessions stores a session by session_details.session_id (a new upload of
 * the same session replaces it); POST /v1/api/apps/KEY/incidents adds an incident. GET on either
 * path lists what is stored.
 */
public class SdkCollectorService extends SdkService {

    public static final String HOST = "collector.example";

    private final Map<String, Map<String, JsonObject>> sessions = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> incidents = new LinkedHashMap<>();

    public SdkCollectorService() {
        super(HOST);
    }

    @Override
    synchronized Reply handle(String method, String path, Map<String, String> query, JsonElement body) {
        String[] segments = segments(path);
        String app = appKey(segments, "sessions");
        if (app != null) {
            if (method.equals("POST")) {
                return storeSession(app, body.getAsJsonObject());
            } else if (method.equals("GET")) {
                return Reply.success(list(getSessions(app)));
            }
        }
        app = appKey(segments, "incidents");
        if (app != null) {
            if (method.equals("POST")) {
                return storeIncident(app, body.getAsJsonObject());
            } else if (method.equals("GET")) {
                return Reply.success(list(getIncidents(app)));
            }
        }
        return Reply.notFound(method, path);
    }

    private Reply storeSession(String app, JsonObject session) {
        JsonObject details = session.getAsJsonObject("session_details");
        if (details == null || !details.has("session_id")) {
            return Reply.error(400, "session_details.session_id missing");
        }
        Map<String, JsonObject> appSessions = sessions.get(app);
        if (appSessions == null) {
            appSessions = new LinkedHashMap<>();
            sessions.put(app, appSessions);
        }
        String sessionId = details.get("session_id").getAsString();
        appSessions.put(sessionId, session);
        JsonObject reply = new JsonObject();
        reply.addProperty("session_id", sessionId);
        return Reply.success(reply);
    }

    private Reply storeIncident(String app, JsonObject incident) {
        JsonObject details = incident.getAsJsonObject("incident_details");
        if (details == null || !details.has("incident_type")) {
            return Reply.error(400, "incident_details.incident_type missing");
        }
        List<JsonObject> appIncidents = incidents.get(app);
        if (appIncidents == null) {
            appIncidents = new ArrayList<>();
            incidents.put(app, appIncidents);
        }
        appIncidents.add(incident);
        JsonObject reply = new JsonObject();
        reply.addProperty("count", appIncidents.size());
        return Reply.success(reply);
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    public synchronized List<JsonObject> getSessions(String app) {
        Map<String, JsonObject> appSessions = sessions.get(app);
        return appSessions != null ? new ArrayList<>(appSessions.values()) : new ArrayList<JsonObject>();
    }

    public synchronized List<JsonObject> getIncidents(String app) {
        List<JsonObject> appIncidents = incidents.get(app);
        return appIncidents != null ? new ArrayList<>(appIncidents) : new ArrayList<JsonObject>();
    }
}
