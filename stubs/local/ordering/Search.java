// Stand-in servers: restaurant search, filters and delivery areas of the ordering library's stand-in server.
package local.ordering;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The restaurant list of a delivery area (or of the point given), narrowed by the text search,
 * the filters, the mode and restaurant ids, sorted and cut into pages.
 */
final class Search {

    static String answer(OrderingServer server, OrderingServer.Guest guest, Map<String, String> q, boolean suggestions) {
        int subzoneId = OrderingServer.intParam(q, "delivery_subzone_id", 0);
        Catalog.Subzone subzone = subzoneId > 0 ? Catalog.subzone(subzoneId) : null;
        double lat = OrderingServer.doubleParam(q, "lat");
        double lon = OrderingServer.doubleParam(q, "lon");
        if (subzone == null && (lat != 0 || lon != 0)) {
            subzone = Catalog.nearest(lat, lon);
        }
        if (guest != null && subzone != null) {
            guest.recentSubzones.remove((Integer) subzone.id);
            guest.recentSubzones.add(0, subzone.id);
        }
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String id : OrderingServer.param(q, "res_ids").split(",")) {
            if (id.trim().matches("[0-9]+")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        int excluded = OrderingServer.intParam(q, "excluded_res_id", 0);
        String text = OrderingServer.param(q, "q").trim().toLowerCase(Locale.US);
        boolean pickup = "pickup".equals(OrderingServer.param(q, "mode"));

        List<Catalog.Restaurant> found = new ArrayList<Catalog.Restaurant>();
        boolean anyPickup = false;
        for (Catalog.Restaurant r : Catalog.RESTAURANTS) {
            boolean inArea = !ids.isEmpty() ? ids.contains(r.id) : subzone != null && r.subzones.contains(subzone.id);
            if (!inArea || r.id == excluded) {
                continue;
            }
            anyPickup |= r.pickupTime > 0;
            if (suggestions && !text.isEmpty() && !r.name.toLowerCase(Locale.US).contains(text) && !r.cuisines.toLowerCase(Locale.US).contains(text)) {
                continue;
            }
            if (pickup && r.pickupTime <= 0) {
                continue;
            }
            if (!matchesFilters(r, q)) {
                continue;
            }
            found.add(r);
        }
        sort(found, OrderingServer.param(q, "sort"));

        int start = Math.max(0, OrderingServer.intParam(q, "start", 0));
        int count = OrderingServer.intParam(q, "count", OrderingServer.PAGE_SIZE);
        List<Catalog.Restaurant> page = found.subList(Math.min(start, found.size()), Math.min(start + count, found.size()));

        Xml x = new Xml().open("suggestions").el("has_more", start + count < found.size()).el("search_id", "s" + found.size() + "-" + start)
                .el("mode_option", anyPickup ? 1 : 0).el("default_mode", "delivery");
        if (subzone == null) {
            x.open("subzone").el("id", 0).close("subzone").el("message", "Pick a delivery location to see restaurants.");
        } else {
            OrderingServer.subzoneXml(x, subzone, false);
            if (found.isEmpty()) {
                x.el("message", text.isEmpty() ? "No restaurants deliver to " + subzone.name + " yet." : "No results for \"" + text + "\".");
            }
        }
        x.open("restaurant_groups").open("group").el("title", "").open("restaurants");
        for (Catalog.Restaurant r : page) {
            server.restaurantXml(x, r, lat, lon);
        }
        x.close("restaurants").close("group").close("restaurant_groups");
        if (!suggestions && start == 0) {
            Set<Integer> cuisines = new LinkedHashSet<Integer>();
            for (Catalog.Restaurant r : found) {
                cuisines.add(r.cuisineId);
            }
            x.open("cuisines");
            for (int id : cuisines) {
                x.open("cuisine").el("id", id).el("name", Catalog.CUISINES.get(id)).el("image_url", "").close("cuisine");
            }
            x.close("cuisines");
            if (subzone != null && !found.isEmpty()) {
                x.open("banner").el("id", 100 + subzone.id).el("title", "Free packaging in " + subzone.name + " this week").close("banner");
            }
        }
        return x.close("suggestions").toString();
    }

    static boolean matchesFilters(Catalog.Restaurant r, Map<String, String> q) {
        String cuisine = OrderingServer.param(q, "cuisine");
        if (!cuisine.isEmpty() && !Arrays.asList(cuisine.split(",")).contains(String.valueOf(r.cuisineId))) {
            return false;
        }
        int deliveryTime = OrderingServer.intParam(q, "delivery_time", 0);
        if (deliveryTime > 0 && r.deliveryTime > deliveryTime) {
            return false;
        }
        int minOrder = OrderingServer.intParam(q, "min-order", 0);
        if (minOrder > 0 && r.minOrder > minOrder) {
            return false;
        }
        int cost = OrderingServer.intParam(q, "delivery_cft", 0);
        if (cost > 0 && r.costForOne > cost) {
            return false;
        }
        if ("1".equals(OrderingServer.param(q, "open_now")) && !r.deliveringNow) {
            return false;
        }
        if ("1".equals(OrderingServer.param(q, "has_delivery_offers")) && r.id != 1) {
            return false;
        }
        return true;
    }

    /** popular (default): open first, then by rating; rating; cost; delivery_time. */
    static void sort(List<Catalog.Restaurant> list, final String sort) {
        Collections.sort(list, new Comparator<Catalog.Restaurant>() {
            @Override
            public int compare(Catalog.Restaurant a, Catalog.Restaurant b) {
                if ("cost".equals(sort)) {
                    return Double.compare(a.costForOne, b.costForOne);
                }
                if ("delivery_time".equals(sort)) {
                    return Double.compare(a.deliveryTime, b.deliveryTime);
                }
                if ("rating".equals(sort)) {
                    return Double.compare(b.rating, a.rating);
                }
                if (a.deliveringNow != b.deliveringNow) {
                    return a.deliveringNow ? -1 : 1;
                }
                return Double.compare(b.rating, a.rating);
            }
        });
    }

    static JsonObject group(String title, String key, String[][] values) {
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        JsonArray params = new JsonArray();
        for (String[] v : values) {
            JsonObject p = new JsonObject();
            p.addProperty("key", v.length > 2 ? v[2] : key);
            p.addProperty("value", v[0]);
            p.addProperty("name", v[1]);
            p.addProperty("icon", "");
            params.add(p);
        }
        group.add("params", params);
        return group;
    }

    static JsonObject filters() {
        JsonObject json = new JsonObject();
        json.add("sort", group("Sort by", "sort", new String[][]{{"popular", "Popularity"}, {"rating", "Rating"}, {"cost", "Cost"},
                {"delivery_time", "Delivery time"}}));
        String[][] cuisines = new String[Catalog.CUISINES.size()][];
        int i = 0;
        for (Map.Entry<Integer, String> c : Catalog.CUISINES.entrySet()) {
            cuisines[i++] = new String[]{String.valueOf(c.getKey()), c.getValue()};
        }
        json.add("cuisines", group("Cuisines", "cuisine", cuisines));
        json.add("delivery_time", group("Delivery time", "delivery_time", new String[][]{{"30", "Up to 30 min"}, {"45", "Up to 45 min"}}));
        json.add("min_order", group("Minimum order", "min-order", new String[][]{{"20", "Up to AED 20"}, {"40", "Up to AED 40"}}));
        json.add("cft", group("Cost for one", "delivery_cft", new String[][]{{"30", "Up to AED 30"}, {"60", "Up to AED 60"}}));
        json.add("other", group("More", "other", new String[][]{{"1", "Open now", "open_now"}, {"1", "Offers", "has_delivery_offers"}}));
        return json;
    }

    static String subzones(OrderingServer.Guest guest, String text, boolean recent, int resId) {
        Xml x = new Xml().open("response").open("subzones");
        String t = text.trim().toLowerCase(Locale.US);
        if (t.isEmpty() && recent && guest != null && !guest.recentSubzones.isEmpty()) {
            for (int id : guest.recentSubzones) {
                OrderingServer.subzoneXml(x, Catalog.subzone(id), true);
            }
        } else {
            for (Catalog.Subzone s : Catalog.SUBZONES) {
                if (t.isEmpty() || s.name.toLowerCase(Locale.US).contains(t)) {
                    OrderingServer.subzoneXml(x, s, false);
                }
            }
        }
        return x.close("subzones").close("response").toString();
    }

    /** The delivery areas within 10 km of the point, nearest first. */
    static String nearby(final double lat, final double lon) {
        List<Catalog.Subzone> list = new ArrayList<Catalog.Subzone>();
        for (Catalog.Subzone s : Catalog.SUBZONES) {
            if ((lat != 0 || lon != 0) && Catalog.distance(lat, lon, s.lat, s.lon) <= 10) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Catalog.Subzone>() {
            @Override
            public int compare(Catalog.Subzone a, Catalog.Subzone b) {
                return Double.compare(Catalog.distance(lat, lon, a.lat, a.lon), Catalog.distance(lat, lon, b.lat, b.lon));
            }
        });
        Xml x = new Xml().open("response").open("subzones");
        for (Catalog.Subzone s : list) {
            OrderingServer.subzoneXml(x, s, false);
        }
        return x.close("subzones").close("response").toString();
    }

    static JsonObject chainLocalities() {
        JsonObject json = new JsonObject();
        json.addProperty("city", Catalog.CITY);
        JsonArray localities = new JsonArray();
        int subId = 800;
        for (Map.Entry<Integer, String> l : Catalog.CHAIN_LOCALITIES.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.getKey());
            o.addProperty("name", l.getValue());
            JsonArray subs = new JsonArray();
            for (String name : Catalog.CHAIN_SUB_LOCALITIES.get(l.getKey())) {
                JsonObject s = new JsonObject();
                s.addProperty("id", ++subId);
                s.addProperty("name", name);
                subs.add(s);
            }
            o.add("sub_localities", subs);
            localities.add(o);
        }
        json.add("localities", localities);
        return json;
    }
}
