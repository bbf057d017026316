// Stand-in for the object store (S3) and its identity service (Cognito) as the AWS SDK's transfer calls use them (prefix /s3/).
package local.s3;

import local.Service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Objects are kept in memory under "bucket/folder/key" (path-style requests; repeated slashes
 * count as one). PUT stores (plain or aws-chunked bodies; ETag = MD5), GET/HEAD read (with
 * Range), DELETE removes, and multipart uploads (initiate, parts, complete, abort) assemble an
 * object. A POST to the prefix itself with an X-Amz-Target header is the identity service:
 * GetId gives each pool caller an identity, GetCredentialsForIdentity / GetOpenIdToken and the
 * token service's AssumeRoleWithWebIdentity give short-lived keys for it. The SDK client is
 * pointed here with setEndpoint(local.server.url + "/s3") and path-style access.
 */
public class S3Server extends Service {

    static final class Obj {
        final byte[] data;
        final String type;
        final String etag;
        final long modified = System.currentTimeMillis();

        Obj(byte[] data, String type) {
            this.data = data;
            this.type = type == null ? "application/octet-stream" : type;
            this.etag = md5(data);
        }
    }

    private final Map<String, Obj> objects = new TreeMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new LinkedHashMap<>();
    private final Map<String, String> uploadKeys = new LinkedHashMap<>();
    private final Map<String, String> identities = new LinkedHashMap<>();

    public S3Server() {
        on("POST ", this::identityService);
        on("* *", this::object);
    }

    // ---- for tests ----

    /** The bytes stored under "bucket/key" (slashes as in the request), or null. */
    public byte[] object(String path) {
        synchronized (Service.class) {
            Obj o = objects.get(norm(path));
            return o == null ? null : o.data.clone();
        }
    }

    /** Stores bytes under "bucket/key", as an upload would. */
    public void put(String path, byte[] data) {
        synchronized (Service.class) {
            objects.put(norm(path), new Obj(data.clone(), null));
        }
    }

    // ---- the store ----

    private Object object(Req r) throws Exception {
        String key = norm(r.path);
        // A GET on a bucket alone (no key) falls through to read and answers NoSuchKey, whereas S3
        // would list the bucket's objects.
        if (key.isEmpty() || !key.contains("/") && !r.method.equals("GET")) {
            if (r.method.equals("POST") && r.header("X-Amz-Target") == null) {
                return identityService(r);
            }
            throw s3Error(400, "InvalidRequest", "Bucket and key are required");
        }
        String uploadId = r.q("uploadId");
        switch (r.method) {
            case "PUT":
                if (uploadId != null) {
                    Map<Integer, byte[]> parts = uploads.get(uploadId);
                    if (parts == null) {
                        throw s3Error(404, "NoSuchUpload", "No such upload");
                    }
                    byte[] part = body(r);
                    parts.put(Integer.parseInt(r.q("partNumber")), part);
                    return new Raw(200, null, new byte[0]).header("ETag", "\"" + md5(part) + "\"");
                }
                // Any bucket name is accepted and needs no creation first, unlike S3, which
                // answers NoSuchBucket for a bucket that does not exist.
                Obj o = new Obj(body(r), r.header("Content-Type"));
                objects.put(key, o);
                return new Raw(200, null, new byte[0]).header("ETag", "\"" + o.etag + "\"");
            case "POST":
                if (r.has("uploads")) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    uploads.put(id, new TreeMap<>());
                    uploadKeys.put(id, key);
                    int slash = key.indexOf('/');
                    return xml(200, "<InitiateMultipartUploadResult><Bucket>" + key.substring(0, slash) + "</Bucket><Key>"
                            + key.substring(slash + 1) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (uploadId != null) {
                    Map<Integer, byte[]> parts = uploads.remove(uploadId);
                    if (parts == null) {
                        throw s3Error(404, "NoSuchUpload", "No such upload");
                    }
                    // The part list in the completion request is ignored and every uploaded part
                    // is joined in part-number order, with no minimum part size; S3 joins only the
                    // listed parts and rejects parts under 5 MiB other than the last.
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (byte[] p : parts.values()) {
                        all.write(p);
                    }
                    Obj done = new Obj(all.toByteArray(), null);
                    objects.put(uploadKeys.remove(uploadId), done);
                    int slash = key.indexOf('/');
                    // The ETag is the MD5 of the whole assembled object with the part count
                    // appended, whereas S3 hashes the concatenated MD5 digests of the parts.
                    return xml(200, "<CompleteMultipartUploadResult><Location>" + r.fullPath + "</Location><Bucket>"
                            + key.substring(0, slash) + "</Bucket><Key>" + key.substring(slash + 1) + "</Key><ETag>\""
                            + done.etag + "-" + parts.size() + "\"</ETag></CompleteMultipartUploadResult>");
                }
                throw s3Error(400, "InvalidRequest", "Unsupported POST");
            case "DELETE":
                // Aborting an unknown upload still answers 204 here, where S3 answers 404
                // NoSuchUpload.
                if (uploadId != null) {
                    uploads.remove(uploadId);
                    uploadKeys.remove(uploadId);
                } else {
                    objects.remove(key);
                }
                return new Raw(204, null, new byte[0]);
            case "GET":
            case "HEAD":
                return read(r, key);
            default:
                throw s3Error(405, "MethodNotAllowed", r.method);
        }
    }

    private Object read(Req r, String key) {
        Obj o = objects.get(key);
        if (o == null) {
            throw s3Error(404, "NoSuchKey", "The specified key does not exist.");
        }
        byte[] data = o.data;
        int status = 200;
        String range = r.header("Range");
        String contentRange = null;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long start = se[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
            long end = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
            if (start >= data.length) {
                throw s3Error(416, "InvalidRange", "The requested range is not satisfiable");
            }
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            contentRange = "bytes " + start + "-" + end + "/" + data.length;
            data = part;
            status = 206;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        Raw raw = new Raw(status, o.type, data).header("ETag", "\"" + o.etag + "\"")
                .header("Last-Modified", http.format(new Date(o.modified))).header("Accept-Ranges", "bytes");
        if (contentRange != null) {
            raw.header("Content-Range", contentRange);
        }
        if (r.method.equals("HEAD")) {
            raw.header("Content-Length", String.valueOf(data.length));
        }
        return raw;
    }

    /** The body, with aws-chunked framing ("size;chunk-signature=...\r\n data \r\n") removed. */
    private static byte[] body(Req r) {
        String sha = r.header("x-amz-content-sha256");
        if (sha == null || !sha.startsWith("STREAMING-")) {
            return r.bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = r.bytes;
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) {
                eol++;
            }
            String head = new String(b, i, eol - i, StandardCharsets.US_ASCII);
            // Chunk signatures (and request signatures in general) are never checked, while S3
            // rejects a body whose chunk signature does not match.
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(b, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // ---- identity ----

    private Object identityService(Req r) {
        String target = r.header("X-Amz-Target");
        if (target == null) {
            String action = r.form().get("Action");
            if ("AssumeRoleWithWebIdentity".equals(action)) {
                // RoleArn and RoleSessionName are ignored and the token is never validated, though
                // STS requires both parameters and reports the token's subject claim rather than
                // echoing the whole token as here.
                return xml(200, "<AssumeRoleWithWebIdentityResponse><AssumeRoleWithWebIdentityResult><Credentials>"
                        + "<AccessKeyId>" + key("ASIA") + "</AccessKeyId><SecretAccessKey>" + key("") + "</SecretAccessKey>"
                        + "<SessionToken>" + key("tok") + "</SessionToken><Expiration>" + iso(expiry()) + "</Expiration>"
                        + "</Credentials><SubjectFromWebIdentityToken>" + r.form().get("WebIdentityToken")
                        + "</SubjectFromWebIdentityToken></AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>");
            }
            throw s3Error(400, "InvalidAction", "Unknown action");
        }
        com.google.gson.JsonObject b = r.body();
        String op = target.substring(target.indexOf('.') + 1);
        switch (op) {
            case "GetId": {
                String pool = b.has("IdentityPoolId") ? b.get("IdentityPoolId").getAsString() : "";
                if (pool.trim().isEmpty()) {
                    throw identityError("ValidationException", "IdentityPoolId is required");
                }
                // any pool name is taken (the app's is a placeholder); the identity gets its region
                String id = (pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "us-east-1") + ":"
                        + UUID.randomUUID();
                identities.put(id, pool);
                return map("IdentityId", id);
            }
            case "GetCredentialsForIdentity":
                return map("IdentityId", known(b), "Credentials", map("AccessKeyId", key("ASIA"), "SecretKey", key(""),
                        "SessionToken", key("tok"), "Expiration", expiry() / 1000));
            case "GetOpenIdToken":
                // The token is a random string, not the signed JWT that Cognito returns.
                return map("IdentityId", known(b), "Token", key("oidc"));
            default:
                throw identityError("UnknownOperationException", op);
        }
    }

    private String known(com.google.gson.JsonObject b) {
        String id = b.has("IdentityId") ? b.get("IdentityId").getAsString() : null;
        if (id == null || !identities.containsKey(id)) {
            throw identityError("ResourceNotFoundException", "Identity '" + id + "' not found.");
        }
        return id;
    }

    private static Fail identityError(String type, String message) {
        return new Fail(400, map("__type", type, "message", message), message);
    }

    private static Fail s3Error(int status, String code, String message) {
        return new Fail(status, xml(status, "<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>local</RequestId></Error>"), message);
    }

    private static Raw xml(int status, String body) {
        return new Raw(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static long expiry() {
        return System.currentTimeMillis() + 3_600_000L;
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private static String key(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT).substring(0, 16);
    }

    static String norm(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
