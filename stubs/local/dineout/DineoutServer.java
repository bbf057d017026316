// Stand-in for the table-booking API (Constants.DineoutUrl, prefix /dineout/): restaurants, detail, slots, booking, cancel.
package local.dineout;

import com.google.gson.JsonObject;

import local.Geo;
import local.Json;
import local.Service;
import local.user.Ledger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Restaurants by city (nearest first from the caller, or matching a search needle), detail by id,
 * half-hour table slots from noon to 11 pm with room for 20 guests each (booked guests take room;
 * past slots of today are gone), booking (checked against the slot's room) and cancel by phone and
 * booking id. Bookings go to the caller's transactions.
 */
public class DineoutServer extends Service {

    private static final String[][] RESTAURANTS = {
            // id, name, city, locality, lat, lng, cuisines, cost for two, rating, offers
            {"4101", "Bamboo Bowl", "Bangalore", "Indiranagar", "12.9719", "77.6412", "Asian,Japanese", "1800", "4.4", "Flat 20% off on food"},
            {"4102", "Deli Deck", "Bangalore", "Lavelle Road", "12.9700", "77.5970", "European,Cafe", "1600", "4.2", "Complimentary dessert"},
            {"4103", "Andhra Spice", "Bangalore", "Residency Road", "12.9696", "77.6094", "Andhra,Biryani", "700", "4.3", ""},
            {"4104", "Monsoon Bistro", "Mumbai", "Lower Parel", "18.9986", "72.8252", "Modern Indian", "2000", "4.5", "15% off on total bill"},
            {"4105", "Skyline Lounge", "Mumbai", "Colaba", "18.9067", "72.8147", "Continental,Bar Food", "1500", "4.1", "1+1 on drinks"},
            {"4106", "Royal Tandoor", "Delhi", "Chanakyapuri", "28.5973", "77.1733", "North Indian,Mughlai", "6500", "4.7", ""},
            {"4107", "Chill Out Diner", "Delhi", "Khan Market", "28.6003", "77.2270", "Italian,Desserts", "1400", "4.4", "Free refills"},
    };
    private static final int ROOM_PER_SLOT = 20;

    private final Ledger ledger;
    private final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();
    /** rest id + day + slot -> guests booked. */
    private final Map<String, Integer> taken = new LinkedHashMap<>();
    private int next = 1;

    public DineoutServer(Ledger ledger) {
        this.ledger = ledger;
        on("DineoutRequests.DineoutApiEndPoints#nearbyRestaurantsApi",
                "GET search_restaurants H:Authorization Q:city_name Q:sortby Q:lat Q:long Q:start Q:limit", this::nearby);
        on("DineoutRequests.DineoutApiEndPoints#searchRestaurantsApi",
                "GET search_restaurants H:Authorization Q:city_name Q:search_needle", this::search);
        on("DineoutRequests.DineoutApiEndPoints#restaurantDetailApi", "GET restaurant_detail H:Authorization Q:rest_id",
                this::detail);
        on("DineoutRequests.DineoutApiEndPoints#dineoutRestaurantSlot",
                "GET get_restaurant_slot H:Authorization Q:restaurant_id Q:timestamp", this::slots);
        on("DineoutRequests.DineoutApiEndPoints#bookTable", "POST generate_booking H:Authorization B", this::book);
        on("DineoutRequests.DineoutApiEndPoints#dineoutBookingCancel", "POST cancel_booking H:Authorization B",
                this::cancel);
    }

    private Object nearby(Req r) {
        String city = r.arg(1);
        double lat = r.argNum(3, Double.NaN);
        double lng = r.argNum(4, Double.NaN);
        int start = Math.max(0, r.argInt(5, 0));
        int limit = r.argInt(6, 10);
        List<String[]> found = new ArrayList<>();
        for (String[] x : RESTAURANTS) {
            if (inCity(x, city)) {
                found.add(x);
            }
        }
        String sort = r.arg(2) == null ? "" : r.arg(2);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            found.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
            if (sort.endsWith("_desc")) {
                java.util.Collections.reverse(found);
            }
        } else if (sort.startsWith("rating")) {
            found.sort((a, b) -> Double.compare(Double.parseDouble(b[8]), Double.parseDouble(a[8])));
        }
        return list(found, start, limit);
    }

    private Object search(Req r) {
        String city = r.arg(1);
        String needle = r.arg(2);
        List<String[]> found = new ArrayList<>();
        for (String[] x : RESTAURANTS) {
            if (inCity(x, city) && matches(needle, x[1], x[6], x[3])) {
                found.add(x);
            }
        }
        return list(found, 0, 20);
    }

    private Object list(List<String[]> found, int start, int limit) {
        List<Object> out = new ArrayList<>();
        for (String[] x : page(found, start, limit)) {
            out.add(map("r_id", Integer.parseInt(x[0]), "profile_name", x[1], "city_name", x[2],
                    "locality_name", x[3], "area_name", x[3], "lat_lng", x[4] + "," + x[5],
                    "cuisine", split(x[6]), "primary_cuisine", split(x[6]).subList(0, 1),
                    "secondary_cuisine", split(x[6]).subList(1, split(x[6]).size()), "costFor2", Integer.parseInt(x[7]),
                    "avg_rating", Double.parseDouble(x[8]), "offers", x[9].isEmpty() ? list() : list(x[9]),
                    "no_of_offers", x[9].isEmpty() ? 0 : 1, "booking_enable", "1", "is_accept_payment", "0",
                    "url", local.Media.url("dineout/") + x[2].toLowerCase(Locale.ROOT) + "/" + x[0],
                    "address", x[3] + ", " + x[2], "landmark", "", "tags", list("Outdoor seating"),
                    "locality_alias", list(x[3]), "primary_family", "Restaurant", "secondary_family", "",
                    "img", list(image(x[0]))));
        }
        return map("status", true, "restaurant_count", found.size(), "output_params", out);
    }

    private Object detail(Req r) {
        String[] x = byId(r.arg(1));
        List<Object> offers = new ArrayList<>();
        if (!x[9].isEmpty()) {
            offers.add(map("title", x[9]));
        }
        return map("status", true, "outputParams", map("id", x[0], "name", x[1], "address", x[3] + ", " + x[2],
                "cuisine", x[6].replace(",", ", "), "bookingEnable", 1, "costForTwo", Integer.parseInt(x[7]),
                "latitude", x[4], "longitude", x[5], "menu", list(image(x[0] + "_menu1"), image(x[0] + "_menu2")),
                "offerData", offers, "phone", list("+91 80 4000 " + x[0]),
                "photo", list(image(x[0]), image(x[0] + "_2")), "avgRating", x[8]));
    }

    private Object slots(Req r) {
        String id = r.arg(1);
        String[] x = find(id);
        if (x == null) {
            return map("status", false, "error_msg", "Restaurant not found");
        }
        long at = (long) r.argNum(2, System.currentTimeMillis());
        if (at < 100_000_000_000L) {
            at *= 1000; // seconds
        }
        Calendar day = day(at);
        List<Object> free = new ArrayList<>();
        for (String slot : slotsOf()) {
            if (slotTime(day, slot) > System.currentTimeMillis() && room(id, day, slot) > 0) {
                free.add(slot);
            }
        }
        if (free.isEmpty()) {
            return map("status", false, "error_msg", "No tables left for this day");
        }
        return map("status", true, "output_params", map("data", map("slots", free)));
    }

    private Object book(Req r) {
        JsonObject b = r.body();
        String id = Json.str(b, "rest_id", "restId");
        String[] x = find(id);
        if (x == null) {
            return map("status", false, "errorMsg", "Restaurant not found");
        }
        String name = Json.str(b, "name");
        String phone = Json.str(b, "phone");
        String email = Json.str(b, "email");
        int people = (int) Json.num(b, 0, "people");
        if (name == null || name.trim().isEmpty() || phone == null || phone.replaceAll("[^0-9]", "").length() < 10) {
            return map("status", false, "errorMsg", "Name and a 10-digit mobile number are needed");
        }
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return map("status", false, "errorMsg", "Invalid email");
        }
        if (people < 1 || people > 12) {
            return map("status", false, "errorMsg", "Choose 1 to 12 guests");
        }
        String date = Json.str(b, "booking_date", "bookingDate");
        String slot = normSlot(Json.str(b, "booking_time", "bookingTime"));
        if (slot == null) {
            return map("status", false, "errorMsg", "Choose a time");
        }
        Calendar day = parseDay(date);
        if (slotTime(day, slot) <= System.currentTimeMillis() - 60_000) {
            return map("status", false, "errorMsg", "That time has passed");
        }
        if (room(id, day, slot) < people) {
            return map("status", false, "errorMsg", "Only " + room(id, day, slot) + " seats left at " + slot);
        }
        taken.merge(key(id, day, slot), people, Integer::sum);
        String bookingId = "DO" + (700000 + next);
        Map<String, Object> booking = map("booking_id", bookingId, "display_id", "D" + next, "diner_name", name,
                "restaurant_name", x[1], "restaurant_address", x[3] + ", " + x[2], "people", String.valueOf(people),
                "dining_date_time", String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td ", day) + slot,
                "special_request", "", "offer_text", x[9], "phone", phone.replaceAll("[^0-9]", ""),
                "rest_id", id, "day", day.getTimeInMillis(), "slot", slot, "token", r.token());
        next++;
        bookings.put(bookingId, booking);
        ledger.add(r.token(), 1, map("booking_id", bookingId, "restaurant_name", x[1],
                "restaurant_address", x[3] + ", " + x[2], "bookingDate", String.format(Locale.ROOT, "%1$td %1$tb %1$tY", day),
                "bookigTime", slot, "bookingStatus", "Confirmed", "phone", phone, "showCancel", true));
        Map<String, Object> out = new LinkedHashMap<>(booking);
        out.remove("day");
        out.remove("slot");
        out.remove("token");
        return map("status", true, "errorMsg", null, "outputParams", out);
    }

    private Object cancel(Req r) {
        JsonObject b = r.body();
        String id = Json.str(b, "bookingId", "booking_id");
        Map<String, Object> booking = id == null ? null : bookings.get(id);
        String phone = Json.str(b, "phone");
        if (booking == null || phone == null || !phone.replaceAll("[^0-9]", "").endsWith(
                String.valueOf(booking.get("phone")).substring(Math.max(0, String.valueOf(booking.get("phone")).length() - 10)))) {
            return map("status", false, "error_msg", "No booking with that id and phone",
                    "output_params", map("data", map("message", "No booking with that id and phone")));
        }
        if (Boolean.TRUE.equals(booking.get("cancelled"))) {
            return map("status", false, "error_msg", "Already cancelled",
                    "output_params", map("data", map("message", "Already cancelled")));
        }
        booking.put("cancelled", true);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis((Long) booking.get("day"));
        taken.merge(key((String) booking.get("rest_id"), day, (String) booking.get("slot")),
                -Integer.parseInt((String) booking.get("people")), Integer::sum);
        ledger.update(String.valueOf(booking.get("token")), id, "bookingStatus", "Cancelled");
        ledger.update(String.valueOf(booking.get("token")), id, "showCancel", false);
        return map("status", true, "error_msg", null,
                "output_params", map("data", map("message", "Your booking " + id + " is cancelled")));
    }

    // ---- helpers ----

    /** The app sends the last word of its city name; old and new names count as one. */
    private static boolean inCity(String[] x, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim().toLowerCase(Locale.ROOT);
        c = c.equals("bengaluru") ? "bangalore" : c.equals("bombay") ? "mumbai" : c.equals("ncr") || c.equals("gurugram") ? "delhi" : c;
        return x[2].equalsIgnoreCase(c);
    }

    private static List<String> slotsOf() {
        List<String> out = new ArrayList<>();
        for (int m = 12 * 60; m <= 23 * 60; m += 30) {
            out.add(String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60));
        }
        return out;
    }

    /** "19:30", "1930", "7:30 PM" -> "19:30". */
    private static String normSlot(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().toUpperCase(Locale.ROOT);
        boolean pm = t.endsWith("PM");
        boolean am = t.endsWith("AM");
        String d = t.replaceAll("[^0-9]", "");
        if (d.length() < 3) {
            return null;
        }
        int h = Integer.parseInt(d.substring(0, d.length() - 2));
        int m = Integer.parseInt(d.substring(d.length() - 2));
        if (pm && h < 12) {
            h += 12;
        } else if (am && h == 12) {
            h = 0;
        }
        String slot = String.format(Locale.ROOT, "%02d:%02d", h, m);
        return slotsOf().contains(slot) ? slot : null;
    }

    private int room(String id, Calendar day, String slot) {
        return ROOM_PER_SLOT - taken.getOrDefault(key(id, day, slot), 0);
    }

    private static String key(String id, Calendar day, String slot) {
        return id + "/" + String.format(Locale.ROOT, "%1$tY%1$tm%1$td", day) + "/" + slot;
    }

    private static long slotTime(Calendar day, String slot) {
        String[] hm = slot.split(":");
        return day.getTimeInMillis() + Integer.parseInt(hm[0]) * 3_600_000L + Integer.parseInt(hm[1]) * 60_000L;
    }

    private static Calendar day(long at) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The booking date in the forms the app may send; today when it cannot be read. */
    private static Calendar parseDay(String date) {
        if (date != null) {
            String t = date.trim();
            if (t.matches("\\d{10,13}")) {
                long v = Long.parseLong(t);
                return day(v < 100_000_000_000L ? v * 1000 : v);
            }
            String[] forms = {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "dd MMM yyyy", "d MMM yyyy", "dd MMM", "d MMM",
                    "EEE, dd MMM", "MMM dd, yyyy"};
            for (String f : forms) {
                try {
                    java.text.SimpleDateFormat p = new java.text.SimpleDateFormat(f, Locale.ENGLISH);
                    p.setLenient(false);
                    java.util.Date d = p.parse(t);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    if (!f.contains("yyyy")) {
                        Calendar now = Calendar.getInstance();
                        c.set(Calendar.YEAR, now.get(Calendar.YEAR));
                        if (c.before(day(now.getTimeInMillis()))) {
                            c.add(Calendar.YEAR, 1);
                        }
                    }
                    return day(c.getTimeInMillis());
                } catch (java.text.ParseException e) {
                    // next form
                }
            }
        }
        return day(System.currentTimeMillis());
    }

    private static double km(String[] x, double lat, double lng) {
        return Geo.km(lat, lng, Double.parseDouble(x[4]), Double.parseDouble(x[5]));
    }

    private String[] byId(String id) {
        String[] x = find(id);
        if (x == null) {
            throw fail(404, "Restaurant not found");
        }
        return x;
    }

    private static String[] find(String id) {
        for (String[] x : RESTAURANTS) {
            if (x[0].equals(id == null ? null : id.trim())) {
                return x;
            }
        }
        return null;
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String x : s.split(",")) {
            out.add(x.trim());
        }
        return out;
    }

    private static String image(String name) {
        return local.Media.url("dineout/") + name + ".jpg";
    }

}
