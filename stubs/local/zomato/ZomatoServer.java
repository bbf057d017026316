// Stand-in for the restaurant directory API (developers.zomato.com/api/v2.1/): cities, collections, search, restaurant, reviews.
package local.zomato;

import local.Geo;
import local.Service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A few restaurants in four cities. The city is the one nearest the coordinates; collections are
 * rules over the city's restaurants (top rated, cafes, budget); search filters by distance
 * (radius in metres), words of the query (name, cuisines, locality) and collection, sorts by
 * rating, distance or cost, and pages by start/count. Reviews are paged the same way.
 */
public class ZomatoServer extends Service {

    private static final String[][] CITIES = {
            // id, name, lat, lng, country
            {"4", "Bengaluru", "12.9716", "77.5946", "India"},
            {"3", "Mumbai", "19.0760", "72.8777", "India"},
            {"1", "Delhi NCR", "28.6139", "77.2090", "India"},
            {"51", "Dubai", "25.2048", "55.2708", "UAE"},
    };
    private static final String[][] RESTAURANTS = withDubai(new String[][]{
            // id, name, city id, locality, lat, lng, cuisines, cost for two, rating, votes, delivery, table
            {"18330001", "Blue Door Cafe", "4", "Koramangala", "12.9337", "77.6147", "Cafe, American, Burger", "900", "4.5", "1520", "1", "0"},
            {"18330002", "Spice Route", "4", "Residency Road", "12.9698", "77.6089", "Biryani, Andhra", "700", "4.4", "2210", "1", "1"},
            {"18330003", "Bean There", "4", "Indiranagar", "12.9784", "77.6408", "Cafe, Beverages", "500", "4.2", "640", "1", "0"},
            {"18330004", "Hop House", "4", "Indiranagar", "12.9791", "77.6406", "Continental, Pizza", "2000", "4.6", "3120", "0", "1"},
            {"18330005", "Filter Kaapi Corner", "4", "Basavanagudi", "12.9453", "77.5713", "South Indian", "200", "4.3", "1870", "0", "0"},
            {"18330006", "Harbour Cafe", "3", "Colaba", "18.9225", "72.8317", "Continental, Cafe", "1500", "4.1", "2400", "1", "1"},
            {"18330007", "Kebab Lane", "3", "Colaba", "18.9217", "72.8330", "Mughlai, Street Food", "600", "3.9", "980", "1", "0"},
            {"18330008", "Old Town Kitchen", "1", "Jama Masjid", "28.6494", "77.2334", "Mughlai, North Indian", "800", "4.2", "3500", "1", "0"},
            {"18330009", "Saffron Table", "1", "Lodhi Road", "28.5921", "77.2270", "Modern Indian", "6000", "4.8", "1400", "0", "1"},
    });

    /** Dubai's restaurants are the ordering stand-in's, under its ids (the app hands the id to the ordering library). */
    private static String[][] withDubai(String[][] rows) {
        List<String[]> all = new ArrayList<>(java.util.Arrays.asList(rows));
        all.addAll(local.ordering.Catalog.listings());
        return all.toArray(new String[0][]);
    }

    private static final String[][] COLLECTIONS = {
            // id, title, description, rule
            {"1", "Trending This Week", "The best rated places in the city", "rating"},
            {"2", "Cafe Hopping", "Coffee and conversations", "cafe"},
            {"3", "Pocket Friendly", "Great food that costs little", "budget"},
            {"4", "Table for Two", "Book a table for an evening out", "table"},
    };
    private static final String[] REVIEWERS = {"Nikhil", "Priya", "Aman", "Sara", "Joe", "Fatima", "Kiran"};
    private static final String[] REVIEW_TEXT = {"Loved the food and the service.", "Good value for money.",
            "A bit crowded, but worth the wait.", "Average this time.", "Great place to hang out with friends.",
            "Portions could be bigger.", "Will come again!"};

    public ZomatoServer() {
        on("ZomatoRequests.ZomatoApiEndPoints#cityDetailsApi", "GET cities Q:lat Q:lon", this::cities);
        on("ZomatoRequests.ZomatoApiEndPoints#cityCollectionsApi", "GET collections Q:city_id", this::collections);
        on("ZomatoRequests.ZomatoApiEndPoints#collectionRestaurantsApi", "GET search Q:entity_id Q:collection_id",
                r -> search(r, null, null, Double.NaN, Double.NaN, -1, r.arg(0), r.arg(1), 0, 20));
        on("ZomatoRequests.ZomatoApiEndPoints#topRatedNearbyRestaurantsApi",
                "GET search Q:count Q:start Q:radius Q:lat Q:lon",
                r -> search(r, null, or(r.q("sort"), "rating"), r.argNum(3, Double.NaN), r.argNum(4, Double.NaN),
                        r.argNum(2, -1), null, null, r.argInt(1, 0), r.argInt(0, 20)));
        on("ZomatoRequests.ZomatoApiEndPoints#nearbyRestaurantsApi",
                "GET search Q:count Q:start Q:radius Q:lat Q:lon Q:sort Q:order",
                r -> search(r, null, r.arg(5), r.argNum(3, Double.NaN), r.argNum(4, Double.NaN), r.argNum(2, -1),
                        null, null, r.argInt(1, 0), r.argInt(0, 20)));
        on("ZomatoRequests.ZomatoApiEndPoints#searchQueryApi",
                "GET search Q:count Q:start Q:lat Q:lon Q:radius Q:q Q:order",
                r -> search(r, r.arg(5), r.q("sort"), r.argNum(2, Double.NaN), r.argNum(3, Double.NaN),
                        r.argNum(4, -1), null, null, r.argInt(1, 0), r.argInt(0, 20)));
        on("ZomatoRequests.ZomatoApiEndPoints#reviewsApi", "GET reviews Q:res_id Q:start Q:count", this::reviews);
        on("ZomatoRequests.ZomatoApiEndPoints#getZomatoRestroById", "GET restaurant Q:res_id",
                r -> restaurant(byId(r.arg(0))));
    }

    private Object cities(Req r) {
        double lat = r.argNum(0, Double.NaN);
        double lng = r.argNum(1, Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            // Lat and lon are both required here; the real cities endpoint also accepts q or
            // city_ids instead, which this route does not read.
            throw fail(400, "lat and lon are required");
        }
        List<Object> out = new ArrayList<>();
        String[] c = nearestCity(lat, lng);
        if (c != null) {
            out.add(map("id", Integer.parseInt(c[0]), "name", c[1], "countryName", c[4], "isState", 0,
                    "stateName", "", "countryFlagUrl", ""));
        }
        return map("locationSuggestions", out, "status", "success", "hasMore", 0, "hasTotal", 0);
    }

    private static String[] nearestCity(double lat, double lng) {
        String[] best = null;
        // Only the four cities in CITIES are known, and coordinates more than 150 km from all of
        // them give an empty suggestion list rather than a city.
        double bestKm = 150;
        for (String[] c : CITIES) {
            double km = Geo.km(lat, lng, Double.parseDouble(c[2]), Double.parseDouble(c[3]));
            if (km < bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    private Object collections(Req r) {
        String city = r.arg(0);
        List<Object> out = new ArrayList<>();
        for (String[] c : COLLECTIONS) {
            int n = 0;
            for (String[] x : RESTAURANTS) {
                n += x[2].equals(city) && inCollection(x, c[3]) ? 1 : 0;
            }
            if (n > 0) {
                out.add(map("collection", map("collectionId", Integer.parseInt(c[0]), "resCount", n,
                        "title", c[1], "description", c[2], "imageUrl", image("collection_" + c[0]),
                        "url", local.Media.url("zomato/collections/") + city + "/" + c[0],
                        "shareUrl", local.Media.url("zomato/collections/") + city + "/" + c[0])));
            }
        }
        if (out.isEmpty() && !isCity(city)) {
            throw fail(400, "Invalid city_id");
        }
        return map("collections", out, "hasMore", 0, "shareUrl", local.Media.url("zomato/collections/") + city,
                "displayText", "Collections");
    }

    private static boolean isCity(String id) {
        for (String[] c : CITIES) {
            if (c[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inCollection(String[] x, String rule) {
        switch (rule) {
            case "rating":
                return Double.parseDouble(x[8]) >= 4.4;
            case "cafe":
                return x[6].toLowerCase(Locale.ROOT).contains("cafe");
            case "budget":
                return Integer.parseInt(x[7]) <= (x[2].equals("51") ? 100 : 600);
            default:
                return x[11].equals("1");
        }
    }

    private Object search(Req r, String q, String sort, double lat, double lng, double radius, String city,
                          String collection, int start, int count) {
        final boolean near = !Double.isNaN(lat) && !Double.isNaN(lng);
        String order = or(r.q("order"), "");
        List<String[]> found = new ArrayList<>();
        String rule = null;
        if (collection != null) {
            for (String[] c : COLLECTIONS) {
                rule = c[0].equals(collection) ? c[3] : rule;
            }
            if (rule == null) {
                throw fail(400, "Invalid collection_id");
            }
        }
        for (String[] x : RESTAURANTS) {
            if (city != null && !x[2].equals(city) || rule != null && !inCollection(x, rule)) {
                continue;
            }
            if (near && radius > 0 && distance(x, lat, lng) * 1000 > radius) {
                continue;
            }
            if (!matches(q, x[1], x[6], x[3])) {
                continue;
            }
            found.add(x);
        }
        Comparator<String[]> by;
        String s = sort == null ? (near ? "real_distance" : "rating") : sort;
        boolean desc;
        if (s.equals("cost")) {
            by = Comparator.comparingInt(x -> Integer.parseInt(x[7]));
            desc = order.equalsIgnoreCase("desc");
        } else if (s.equals("real_distance") && near) {
            by = Comparator.comparingDouble(x -> distance(x, lat, lng));
            desc = order.equalsIgnoreCase("desc");
        } else {
            by = Comparator.comparingDouble(x -> Double.parseDouble(x[8]));
            desc = !order.equalsIgnoreCase("asc");
        }
        found.sort(desc ? by.reversed() : by);
        List<Object> out = new ArrayList<>();
        for (String[] x : page(found, start, Math.min(count <= 0 ? 20 : count, 20))) {
            out.add(map("restaurant", restaurant(x)));
        }
        return map("resultsFound", found.size(), "resultsStart", start, "resultsShown", out.size(),
                "restaurants", out);
    }

    private static double distance(String[] x, double lat, double lng) {
        return Geo.km(lat, lng, Double.parseDouble(x[4]), Double.parseDouble(x[5]));
    }

    private String[] byId(String id) {
        for (String[] x : RESTAURANTS) {
            if (x[0].equals(id)) {
                return x;
            }
        }
        throw fail(404, "Invalid res_id");
    }

    private static Map<String, Object> restaurant(String[] x) {
        String cityName = "";
        for (String[] c : CITIES) {
            cityName = c[0].equals(x[2]) ? c[1] : cityName;
        }
        boolean dubai = x[2].equals("51");
        double rating = Double.parseDouble(x[8]);
        String slug = x[1].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        List<Object> photos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            photos.add(map("photo", map("id", x[0] + "_" + i, "url", image(x[0] + "_" + i),
                    "thumbUrl", image(x[0] + "_" + i + "_thumb"))));
        }
        // Timings, rating colour and the phone pattern are the same for every restaurant,
        // isDeliveringNow copies hasOnlineDelivery regardless of the hour, and allReviewsCount is
        // always 7, unlike the per-restaurant data the real API returns.
        return map("id", x[0], "name", x[1], "url", local.Media.url("zomato/") + cityName.toLowerCase(Locale.ROOT) + "/" + slug
                        + "?utm_source=api_basic_user&utm_medium=api",
                "location", map("address", x[3] + ", " + cityName, "locality", x[3], "city", cityName,
                        "cityId", Integer.parseInt(x[2]), "latitude", x[4], "longitude", x[5], "zipcode", "",
                        "countryId", dubai ? 214 : 1),
                "cuisines", x[6], "averageCostForTwo", Integer.parseInt(x[7]), "priceRange",
                Math.min(4, 1 + Integer.parseInt(x[7]) / (dubai ? 100 : 700)), "currency", dubai ? "AED" : "Rs.",
                "thumb", image(x[0] + "_thumb"), "featuredImage", image(x[0]),
                "menuUrl", local.Media.url("zomato/menu/") + x[0],
                "userRating", map("aggregateRating", x[8], "ratingText", rating >= 4.5 ? "Excellent"
                                : rating >= 4.0 ? "Very Good" : "Good", "ratingColor", "5BA829", "votes", x[9]),
                "phoneNumbers", (dubai ? "+971 4 000 " : "+91 80 0000 ") + String.format(Locale.ROOT, "%04d", Integer.parseInt(x[0]) % 10000),
                "timings", "12 Noon to 11 PM", "hasOnlineDelivery", Integer.parseInt(x[10]),
                "isDeliveringNow", Integer.parseInt(x[10]), "hasTableBooking", Integer.parseInt(x[11]),
                "allReviewsCount", REVIEW_TEXT.length, "photoCount", photos.size(), "photos", photos,
                "deeplink", "zomato://restaurant/" + x[0]);
    }

    private Object reviews(Req r) {
        String[] x = byId(r.arg(0));
        int start = Math.max(0, r.argInt(1, 0));
        int count = r.argInt(2, 5);
        List<Object> all = new ArrayList<>();
        int seed = Integer.parseInt(x[0]) % 10000;
        for (int i = 0; i < REVIEW_TEXT.length; i++) {
            int k = (seed + i) % REVIEW_TEXT.length;
            // Reviews are generated, not stored: each restaurant gets the same seven texts rotated
            // by the last four digits of its id, ratings cycle through 3 to 5, and timestamps
            // count back whole days from the current clock, so two calls can differ in timestamp.
            all.add(map("review", map("id", seed * 10 + i, "rating", 3 + (seed + i) % 3, "reviewText", REVIEW_TEXT[k],
                    "reviewTimeFriendly", (i + 1) + " days ago", "timestamp", System.currentTimeMillis() / 1000 - i * 86400L,
                    "user", map("name", REVIEWERS[(seed + i) % REVIEWERS.length],
                            "profileImage", image("user_" + (seed + i) % REVIEWERS.length)))));
        }
        List<Object> shown = page(all, start, count);
        return map("reviewsCount", all.size(), "reviewsStart", start, "reviewsShown", shown.size(),
                "userReviews", shown);
    }

    private static String image(String name) {
        return local.Media.url("zomato/") + name + ".jpg";
    }


    private static String or(String s, String def) {
        return s == null ? def : s;
    }
}
