// Stand-in for the saved-address service (Constants.PlaceSearchUrl, prefix /placesearch/): create, read, update, delete.
package local.places;

import com.google.gson.JsonObject;

import local.Geo;
import local.Json;
import local.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each caller's address book. The app builds the address bodies with many-argument constructors
 * whose names do not tell the fields apart, so they are read by position: create (address,
 * local address, name, lat, lng, type, landmark), update (address, id, local address, lat, lng,
 * type, landmark, name), delete (id). Coordinates must be numbers; HOME and WORK are one each
 * (saving another replaces it).
 */
public class PlaceSearchServer extends Service {

    private final Map<String, List<Map<String, Object>>> books = new LinkedHashMap<>();
    private int next = 1;

    public PlaceSearchServer() {
        on("PlaceSearchRequests.PlaceSearchApiEndPoints#createUserAddressApi", "POST create/userAddress H:Authorization B",
                this::create);
        on("PlaceSearchRequests.PlaceSearchApiEndPoints#updateUserAddressApi", "POST update/userAddress H:Authorization B",
                this::update);
        on("PlaceSearchRequests.PlaceSearchApiEndPoints#readUserAddressApi", "GET get/userAddress H:Authorization",
                r -> map("address", new ArrayList<Object>(book(r))));
        on("PlaceSearchRequests.PlaceSearchApiEndPoints#deleteUserAddressApi", "POST delete/userAddress H:Authorization B",
                this::delete);
    }

    private List<Map<String, Object>> book(Req r) {
        if (r.token().isEmpty()) {
            throw fail(401, "Unauthorized");
        }
        return books.computeIfAbsent(r.token(), k -> new ArrayList<>());
    }

    private Object create(Req r) {
        List<Map<String, Object>> book = book(r);
        JsonObject a = Json.inner(r.body(), "address");
        Map<String, Object> entry = entry("A" + (1000 + next++), Json.at(a, "s", 0), Json.at(a, "s", 1), Json.at(a, "s", 2),
                Json.at(a, "s", 3), Json.at(a, "s", 4), Json.at(a, "s", 5), Json.at(a, "s", 6));
        place(book, entry, null);
        return map("address", entry, "message", "Address saved");
    }

    private Object update(Req r) {
        List<Map<String, Object>> book = book(r);
        JsonObject a = Json.inner(r.body(), "address");
        String id = Json.at(a, "s", 1);
        Map<String, Object> old = find(book, id);
        Map<String, Object> entry = entry(id, Json.at(a, "s", 0), Json.at(a, "s", 2), Json.at(a, "s", 7),
                Json.at(a, "s", 3), Json.at(a, "s", 4), Json.at(a, "s", 5), Json.at(a, "s", 6));
        place(book, entry, old);
        return map("address", entry, "message", "Address updated");
    }

    private Object delete(Req r) {
        List<Map<String, Object>> book = book(r);
        JsonObject a = Json.inner(r.body(), "address");
        Map<String, Object> old = find(book, Json.at(a, "s", 0, "id", "addressId"));
        book.remove(old);
        return map("message", "Address deleted", "id", old.get("id"));
    }

    private static Map<String, Object> entry(String id, String address, String local, String name, String lat,
                                             String lng, String type, String landmark) {
        double la = Geo.parse(lat, Double.NaN);
        double lo = Geo.parse(lng, Double.NaN);
        if (Double.isNaN(la) || Double.isNaN(lo) || Math.abs(la) > 90 || Math.abs(lo) > 180) {
            throw fail(400, "Invalid coordinates");
        }
        if (address == null || address.trim().isEmpty()) {
            throw fail(400, "Address missing");
        }
        String t = type == null || type.trim().isEmpty() ? "OTHER" : type.trim().toUpperCase(Locale.ROOT);
        return map("id", id, "address", address, "lat", lat, "lng", lng, "landmark", landmark == null ? "" : landmark,
                "addressName", name == null || name.isEmpty() ? t : name, "typeOfAddress", t,
                "localAddress", local == null ? "" : local);
    }

    /** Puts entry in place of old (or at the end); another HOME/WORK entry gives way to it. */
    private static void place(List<Map<String, Object>> book, Map<String, Object> entry, Map<String, Object> old) {
        String t = (String) entry.get("typeOfAddress");
        if (t.equals("HOME") || t.equals("WORK")) {
            for (Map<String, Object> e : new ArrayList<>(book)) {
                if (e != old && t.equals(e.get("typeOfAddress"))) {
                    book.remove(e);
                }
            }
        }
        int at = old == null ? -1 : book.indexOf(old);
        if (at >= 0) {
            book.set(at, entry);
        } else {
            book.add(entry);
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> book, String id) {
        for (Map<String, Object> e : book) {
            if (e.get("id").equals(id)) {
                return e;
            }
        }
        throw fail(404, "No such address");
    }
}
