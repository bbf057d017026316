// Stand-in for the analytics SDK's servers (shared part of the local.sdk handlers): JSON in, JSON out.
package local.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's stand-in services. Each is bound to the path prefix of the host it stands in
 * for ("/HOST") and answers as the SDK expects: HTTP 200 with
 * {"ixtelin_status": "IXTELIN_STATUS_SUCCESS", "details": {...}}, or an error status.
 */
abstract class SdkService implements HttpHandler {

    static final String SUCCESS = "IXTELIN_STATUS_SUCCESS";

    private final String prefix;

    SdkService(String host) {
        this.prefix = "/" + host;
    }

    /** The path this service is bound to, e.g. "/collector.example". */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Handles one request. {@code path} is the request path after the prefix, e.g.
     * "/v1/api/apps/KEY/sessions"; {@code body} is the parsed JSON body or null.
     */
    abstract Reply handle(String method, String path, Map<String, String> query, JsonElement body);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(prefix.length());
            String text = read(exchange.getRequestBody());
            JsonElement body = text.trim().isEmpty() ? null : JsonParser.parseString(text);
            reply = handle(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Path segments after the prefix: "/v1/api/apps/K/sessions" gives [v1, api, apps, K, sessions]. */
    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** The app key of "/v1/api/apps/KEY/WHAT", or null when the path has another form. */
    static String appKey(String[] segments, String what) {
        if (segments.length == 5 && segments[0].equals("v1") && segments[1].equals("api")
                && segments[2].equals("apps") && segments[4].equals(what)) {
            return segments[3];
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    values.put(key, value);
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return values;
    }

    static final class Reply {
        final int status;
        final JsonObject body;

        private Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        static Reply success(JsonElement details) {
            return status(SUCCESS, details);
        }

        /** HTTP 200 with a status other than success, e.g. nothing configured yet. */
        static Reply status(String ixtelinStatus, JsonElement details) {
            JsonObject body = new JsonObject();
            body.addProperty("ixtelin_status", ixtelinStatus);
            body.add("details", details != null ? details : new JsonObject());
            return new Reply(200, body);
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("ixtelin_status", "IXTELIN_STATUS_ERROR");
            body.addProperty("message", message);
            return new Reply(status, body);
        }

        static Reply notFound(String method, String path) {
            return error(404, "no such resource: " + method + " " + path);
        }
    }
}
