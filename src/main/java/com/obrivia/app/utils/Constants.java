/*
 * Holds shared constants, a few mutable app-wide flags and the builders of every server address.
 * The address getters all go through getServerUrl, which reads the server setting afresh and
 * strips trailing slashes, so each service class only appends a path that starts and ends with
 * "/". getLocalUrl and getLocalPage instead rewrite an outside address onto the same server by
 * dropping its scheme.
 */
package com.obrivia.app.utils;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide constants and the addresses of the servers the app talks to.
 * <p>
 * Every server is reached through one setting, the system property {@code local.server.url}
 * (scheme, host and port, e.g. {@code http://127.0.0.1:41234}); each service keeps its own path
 * prefix on it. The MQTT broker comes from {@code local.mqtt.url}. Both are read on every call, so
 * a changed setting applies to the next request.
 */
public class Constants {

    /**
     * Both defaults apply when the property is unset or holds only whitespace.
     */
    public static final String SERVER_URL_PROPERTY = "local.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8765";
    public static final String MQTT_URL_PROPERTY = "local.mqtt.url";
    public static final String DEFAULT_MQTT_URL = "tcp://localhost:1883";

    /**
     * Contact sync state: 0 idle or permission denied, 1 requested, 2 posting, 3 error.
     */
    public static int CONTACT_SYNC_PROCESS = 0;

    /**
     * Set at start so the first screen fetches a fresh location once.
     */
    public static boolean GET_LOCATION = false;

    /**
     * Input of the trust-store password derivation (see Utility.generatePassword). A placeholder:
     * the local broker is reached without TLS.
     */
    public static final String key = "KEY_PLACEHOLDER";

    /**
     * Extensions are lower case with no leading dot.
     */
    public static final String[] IMAGES_EXTENSIONS = {"jpg", "jpeg", "png"};
    public static final String[] VIDEO_EXTENSIONS = {"3gp", "mpg", "mpeg", "mp4", "avi", "mov", "3gpp"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "acc", "m4a"};
    public static final String[] DOC_EXTENSIONS = {"doc", "docx", "txt", "pdf", "ppt", "xls", "pptx", "xlsx"};

    /**
     * Message categories that play no "received" sound: presence (0), receipts (1, 2), group
     * events (3 to 6), edits (16), deletes (17) and group-created notes (30).
     */
    public static final List<Integer> noNotificationSounds = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 16, 17, 30);

    /**
     * Text colours offered when writing on a stitched image.
     */
    public static final String[] colorString = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#2196F3", "#4CAF50", "#FFEB3B", "#FF9800"};

    /**
     * Video categories by name, mapped to their YouTube category ids, in menu order.
     */
    public static BiMap<String, String> getTags() {
        // A new map is built on each call. The immutable map iterates in insertion order, which
        // gives the menu order, and its inverse() turns an id back into its name. The builder
        // rejects a repeated name or a repeated id when build runs.
        return ImmutableBiMap.<String, String>builder()
                .put("Music", "10")
                .put("Entertainment", "24")
                .put("Comedy", "23")
                .put("Sports", "17")
                .put("Gaming", "20")
                .put("Film & Animation", "1")
                .put("News & Politics", "25")
                .put("Science & Technology", "28")
                .put("Howto & Style", "26")
                .put("Education", "27")
                .put("Travel & Events", "19")
                .put("Autos & Vehicles", "2")
                .put("Pets & Animals", "15")
                .put("People & Blogs", "22")
                .build();
    }

    /**
     * The local server's address, without a trailing slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        // Tested before trimming, so a value of only spaces also falls back to the default.
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Maps an outside base URL to its prefix on the local server:
     * {@code https://HOST/PATH/} becomes {@code ${local.server.url}/HOST/PATH/}. HOST is the
     * address as written (with its port, if any). The result always ends with "/".
     */
    public static String getLocalUrl(String originalUrl) {
        String page = getLocalPage(originalUrl);
        return page.endsWith("/") ? page : page + "/";
    }

    /**
     * Maps an outside page address, query included, to the local server:
     * {@code https://HOST/PATH?QUERY} becomes {@code ${local.server.url}/HOST/PATH?QUERY}.
     */
    public static String getLocalPage(String originalUrl) {
        int scheme = originalUrl.indexOf("://");
        return getServerUrl() + "/" + (scheme >= 0 ? originalUrl.substring(scheme + 3) : originalUrl);
    }

    private static String onServer(String prefix) {
        // prefix must begin with "/", since getServerUrl leaves no trailing slash.
        return getServerUrl() + prefix;
    }

    /**
     * The app's own backend.
     */
    public static class UserUrl {
        /**
         * Like every base here, this is built per call and ends in "/", so relative endpoint paths
         * can be appended directly.
         */
        public static String getUserBaseUrl() {
            return onServer("/user/");
        }
    }

    public static class CountryWiseLocationUrl {
        public static String getCountryWiseLocationBaseUrl() {
            return onServer("/countrywiselocation/");
        }
    }

    public static class CouponDuniyaUrl {
        public static String getCouponDuniyaUrl() {
            return onServer("/couponduniya/");
        }
    }

    public static class DineoutUrl {
        public static String getDineoutUrl() {
            return onServer("/dineout/");
        }
    }

    public static class GrouponUrl {
        public static String getGrouponBaseUrl() {
            return onServer("/groupon/");
        }
    }

    public static class JugnooUrl {
        public static String getJugnooUrl() {
            return onServer("/jugnoo/");
        }
    }

    public static class PlaceSearchUrl {
        public static String getPlaceSearchUrl() {
            return onServer("/placesearch/");
        }
    }

    /**
     * The MQTT broker, e.g. {@code tcp://localhost:1883}.
     */
    public static class MQTTUrl {
        public static String getMQTTBaseUrl() {
            // Unlike getServerUrl, this only trims, so a trailing slash stays.
            String url = System.getProperty(MQTT_URL_PROPERTY);
            if (url == null || url.trim().isEmpty()) {
                return DEFAULT_MQTT_URL;
            }
            return url.trim();
        }
    }
}
