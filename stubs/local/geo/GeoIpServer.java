// Stand-in for the geo-IP lookup (ip-api.com "/json") and the partner check (Constants.CountryWiseLocationUrl "isPartner").
package local.geo;

import local.Service;
import local.user.UserBackend;

/**
 * Geo-IP: the country of the caller's address (X-Forwarded-For when present, else the socket's),
 * from a table of public address blocks; loopback and private addresses are taken to be in the
 * country of property local.geoip.country (default IN). Partner check: the verticals available
 * in the caller's account country.
 */
public class GeoIpServer extends Service {

    private static final String[][] BLOCKS = {
            // prefix, country code, country, city, lat, lon, timezone
            {"49.", "IN", "India", "Bengaluru", "12.9716", "77.5946", "Asia/Kolkata"},
            {"106.", "IN", "India", "Mumbai", "19.0760", "72.8777", "Asia/Kolkata"},
            {"94.", "AE", "United Arab Emirates", "Dubai", "25.2048", "55.2708", "Asia/Dubai"},
            {"5.", "AE", "United Arab Emirates", "Abu Dhabi", "24.4539", "54.3773", "Asia/Dubai"},
            {"8.", "US", "United States", "Mountain View", "37.3861", "-122.0839", "America/Los_Angeles"},
            {"81.", "GB", "United Kingdom", "London", "51.5074", "-0.1278", "Europe/London"},
    };

    public GeoIpServer(UserBackend accounts) {
        on("DialerCountryCodeRequest.DialerCountryCodeRequestApi#getDialerCountryCode", "GET /json", this::lookup);
        on("GET json", this::lookup);
        on("CountryWiseLocationRequest.CountryWiseLocationService#getCountryLocation", "GET isPartner H:Authorization",
                r -> map("verticals", UserBackend.verticals(accounts.countryOf(r.token()))));
    }

    private Object lookup(Req r) {
        String ip = r.header("X-Forwarded-For");
        ip = ip != null ? ip.split(",")[0].trim() : r.remoteAddress();
        String[] b = null;
        for (String[] x : BLOCKS) {
            b = b == null && ip.startsWith(x[0]) ? x : b;
        }
        // Unlike the real geo-IP service, which resolves any public address, an address outside
        // these few prefixes gets a failure here, and a loopback or private address gets a success
        // in the configured country, where the real service reports a failure.
        if (b == null) {
            if (!isLocal(ip)) {
                return map("status", "fail", "message", "reserved range", "query", ip);
            }
            String cc = System.getProperty("local.geoip.country", "IN");
            for (String[] x : BLOCKS) {
                b = b == null && x[1].equalsIgnoreCase(cc) ? x : b;
            }
        }
        return map("status", "success", "country", b[2], "countryCode", b[1], "city", b[3],
                "lat", Double.parseDouble(b[4]), "lon", Double.parseDouble(b[5]), "timezone", b[6], "query", ip);
    }

    private static boolean isLocal(String ip) {
        return ip.startsWith("127.") || ip.startsWith("10.") || ip.startsWith("192.168.") || ip.equals("::1")
                || ip.startsWith("0:0:0:0:0:0:0:1") || ip.matches("172\\.(1[6-9]|2\\d|3[01])\\..*");
    }
}
