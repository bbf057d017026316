// Stand-in for the map directions service (maps.googleapis.com/maps/api/directions/xml) the cab map draws routes from.
package local.geo;

import local.Geo;
import local.Service;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A route from origin to destination ("lat,lng" each) in two steps along the street grid: first
 * north or south to the destination's latitude, then east or west. Distances are great-circle,
 * durations follow the mode (driving, walking, bicycling, transit), and each step carries its
 * encoded polyline, as the directions XML does.
 */
public class DirectionsServer extends Service {

    public DirectionsServer() {
        on("GET xml", this::xml);
    }

    /**
     * No API key is checked here, while the real service answers REQUEST_DENIED without a valid
     * key.
     */
    private Object xml(Req r) {
        // Only "lat,lng" pairs parse; the real service also geocodes an address given as origin or
        // destination, which here gets INVALID_REQUEST.
        double[] from = point(r.q("origin"));
        double[] to = point(r.q("destination"));
        String mode = r.q("mode") == null ? "driving" : r.q("mode").toLowerCase(Locale.ROOT);
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 20 : 24;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>");
        if (from == null || to == null) {
            x.append("<status>INVALID_REQUEST</status></DirectionsResponse>");
            return new Raw(200, "application/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
        }
        double[] corner = {to[0], from[1]};
        double[][][] steps = {{from, corner}, {corner, to}};
        String[] words = {to[0] >= from[0] ? "north" : "south", to[1] >= from[1] ? "east" : "west"};
        long meters = 0;
        long seconds = 0;
        x.append("<status>OK</status><route><summary>Grid route</summary><leg>");
        for (int i = 0; i < steps.length; i++) {
            long m = Math.round(Geo.km(steps[i][0][0], steps[i][0][1], steps[i][1][0], steps[i][1][1]) * 1000);
            long s = Math.round(m / 1000.0 / kmh * 3600);
            meters += m;
            seconds += s;
            // Every duration text is whole minutes, so a short step reads "0 mins"; the real
            // service writes "1 min" and uses hours for long trips.
            x.append("<step><travel_mode>").append(mode.toUpperCase(Locale.ROOT)).append("</travel_mode>")
                    .append(location("start_location", steps[i][0])).append(location("end_location", steps[i][1]))
                    .append("<polyline><points>").append(escape(polyline(steps[i]))).append("</points></polyline>")
                    .append(amount("duration", s, s / 60 + " mins")).append("<html_instructions>Head ")
                    .append(words[i]).append("</html_instructions>").append(amount("distance", m, km(m)))
                    .append("</step>");
        }
        x.append(amount("duration", seconds, seconds / 60 + " mins")).append(amount("distance", meters, km(meters)))
                .append(location("start_location", from)).append(location("end_location", to))
                .append("<start_address>").append(from[0]).append(',').append(from[1]).append("</start_address>")
                .append("<end_address>").append(to[0]).append(',').append(to[1]).append("</end_address></leg>")
                .append("<overview_polyline><points>").append(escape(polyline(new double[][]{from, corner, to})))
                .append("</points></overview_polyline></route></DirectionsResponse>");
        return new Raw(200, "application/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static double[] point(String s) {
        if (s == null || !s.contains(",")) {
            return null;
        }
        String[] p = s.split(",");
        double lat = Geo.parse(p[0], Double.NaN);
        double lng = Geo.parse(p[1], Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static String location(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String amount(String tag, long value, String text) {
        return "<" + tag + "><value>" + value + "</value><text>" + text + "</text></" + tag + ">";
    }

    private static String km(long meters) {
        return meters < 1000 ? meters + " m" : String.format(Locale.ROOT, "%.1f km", meters / 1000.0);
    }

    /** The encoded-polyline form of the points (5 decimals, zig-zag, 5-bit chunks). */
    static String polyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long v, StringBuilder out) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            out.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        out.append((char) (s + 63));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
