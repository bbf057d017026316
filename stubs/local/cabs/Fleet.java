// Stand-in servers: cabs near a point, fares from distance, and rides that advance with each look.
package local.cabs;

import local.Geo;
import local.user.Ledger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cab providers' shared state: products (per-km rate, base fare), where the nearest free cab
 * of each product is (a fixed ring around the pickup, farther for bigger cars, pushed out by the
 * rides already running there), and the rides booked. A ride moves one stage on each status look
 * (assigned, arriving, arrived, on trip, completed), its driver closing in on the pickup and then
 * on the drop.
 */
public final class Fleet {

    /** One bookable kind of cab. */
    public static final class Product {
        public final String id;
        public final String name;
        public final double perKm;
        public final double base;
        public final double minimum;
        public final int seats;
        /** How far (km) the nearest free cab of this kind usually is. */
        final double spread;

        Product(String id, String name, double base, double perKm, double minimum, int seats, double spread) {
            this.id = id;
            this.name = name;
            this.base = base;
            this.perKm = perKm;
            this.minimum = minimum;
            this.seats = seats;
            this.spread = spread;
        }
    }

    /** One booked ride. */
    public static final class Ride {
        public final String provider;
        public final String id;
        public final String token;
        public final Product product;
        public final double pickupLat;
        public final double pickupLng;
        public final double dropLat;
        public final double dropLng;
        public final long created = System.currentTimeMillis();
        public final String otp;
        public final int driver;
        /** 0 assigned, 1 arriving, 2 arrived, 3 on trip, 4 completed; -1 cancelled. */
        public int stage;
        public double surge = 1.0;
        public String coupon;

        Ride(String provider, String id, String token, Product product, double pickupLat, double pickupLng,
             double dropLat, double dropLng, int driver) {
            this.provider = provider;
            this.id = id;
            this.token = token;
            this.product = product;
            this.pickupLat = pickupLat;
            this.pickupLng = pickupLng;
            this.dropLat = dropLat;
            this.dropLng = dropLng;
            this.driver = driver;
            this.otp = String.format(Locale.ROOT, "%04d", Math.abs(id.hashCode()) % 10000);
        }

        public boolean active() {
            return stage >= 0 && stage < 4;
        }

        public boolean hasDrop() {
            return dropLat != 0 || dropLng != 0;
        }

        public double km() {
            return hasDrop() ? Geo.km(pickupLat, pickupLng, dropLat, dropLng) : 10;
        }

        public double fare() {
            return Math.max(product.minimum, product.base + product.perKm * km()) * surge;
        }

        /** Where the driver is now. */
        public double[] driverAt() {
            double f;
            // In this stub the driver's position is a fixed offset from the pickup for each stage
            // (about 0.02 degrees while assigned, 0.008 while arriving, halfway to the drop on the
            // trip), so it jumps only when a status look advances the stage, whereas a live cab
            // service reports the car's tracked location.
            switch (stage) {
                case 0:
                    return new double[]{pickupLat + 0.02, pickupLng + 0.02};
                case 1:
                    return new double[]{pickupLat + 0.008, pickupLng + 0.008};
                case 3:
                    if (!hasDrop()) {
                        return new double[]{pickupLat, pickupLng};
                    }
                    f = 0.5;
                    return new double[]{pickupLat + (dropLat - pickupLat) * f, pickupLng + (dropLng - pickupLng) * f};
                case 4:
                    return hasDrop() ? new double[]{dropLat, dropLng} : new double[]{pickupLat, pickupLng};
                default:
                    return new double[]{pickupLat, pickupLng};
            }
        }

        /** Minutes until the driver reaches the pickup (before the trip) or the drop (on it). */
        public int eta() {
            double[] at = driverAt();
            if (stage <= 2) {
                return stage == 2 ? 0 : Geo.minutes(Geo.km(at[0], at[1], pickupLat, pickupLng));
            }
            return stage == 3 && hasDrop() ? Geo.minutes(Geo.km(at[0], at[1], dropLat, dropLng)) : 0;
        }

        public String driverName() {
            return DRIVERS[driver % DRIVERS.length];
        }

        public String driverPhone() {
            // Every driver gets a number built from the same prefix and the driver index (driver 7
            // gives a number ending 1007), while a real provider returns the assigned driver's own
            // contact number.
            return "+91990000" + String.format(Locale.ROOT, "%04d", 1000 + driver);
        }

        public double driverRating() {
            return 4.0 + (driver % 10) / 10.0;
        }

        public String plate() {
            return String.format(Locale.ROOT, "KA 01 AB %04d", 1000 + driver * 37 % 9000);
        }

        public String carModel() {
            return CARS[driver % CARS.length];
        }

        public String carColor() {
            return COLORS[driver % COLORS.length];
        }
    }

    private static final String[] DRIVERS = {"Ravi Kumar", "Suresh Babu", "Imran Khan", "Joseph Mathew",
            "Anil Verma", "Farhan Ali", "Manoj Singh"};
    private static final String[] CARS = {"Maruti Dzire", "Toyota Etios", "Hyundai Xcent", "Toyota Innova"};
    private static final String[] COLORS = {"White", "Silver", "Blue", "Grey"};

    private final Map<String, List<Product>> products = new LinkedHashMap<>();
    private final List<Ride> rides = new ArrayList<>();
    private final Ledger ledger;
    private int next = 1;

    public Fleet(Ledger ledger) {
        this.ledger = ledger;
        products.put("ola", list(
                new Product("micro", "micro", 40, 6, 60, 4, 0.8),
                new Product("mini", "mini", 50, 8, 80, 4, 1.0),
                new Product("prime", "prime", 80, 11, 120, 4, 1.6),
                new Product("share", "share", 20, 5, 40, 2, 1.2),
                new Product("lux", "lux", 200, 20, 300, 4, 3.5),
                new Product("rental", "rental", 449, 0, 449, 4, 2.0)));
        products.put("uber", list(
                new Product("a1111c8c-c720-46c3-8534-2fcdd730040d", "uberGO", 35, 7, 55, 4, 0.9),
                new Product("b2222c8c-c720-46c3-8534-2fcdd730040d", "uberX", 45, 9, 75, 4, 1.2),
                new Product("c3333c8c-c720-46c3-8534-2fcdd730040d", "uberXL", 70, 13, 110, 6, 2.2),
                new Product("d4444c8c-c720-46c3-8534-2fcdd730040d", "UberBLACK", 150, 18, 250, 4, 3.0)));
        products.put("careem", list(
                new Product("1", "Go", 8, 1.6, 12, 4, 0.9),
                new Product("2", "Go+", 10, 1.9, 15, 4, 1.3),
                new Product("3", "Business", 15, 2.6, 25, 4, 2.4),
                new Product("4", "Max", 14, 2.4, 22, 6, 2.8)));
        products.put("jugnoo", list(new Product("auto", "Auto", 25, 7, 25, 3, 0.7)));
    }

    private static List<Product> list(Product... ps) {
        List<Product> out = new ArrayList<>();
        for (Product p : ps) {
            out.add(p);
        }
        return out;
    }

    public List<Product> products(String provider) {
        return products.get(provider);
    }

    public Product product(String provider, String idOrName) {
        for (Product p : products.get(provider)) {
            if (p.id.equalsIgnoreCase(String.valueOf(idOrName)) || p.name.equalsIgnoreCase(String.valueOf(idOrName))) {
                return p;
            }
        }
        return null;
    }

    /** Km to the nearest free cab of p from a point: its usual spread, more where rides run. */
    public double nearestKm(String provider, Product p, double lat, double lng) {
        int busy = busyNear(provider, lat, lng);
        double jitter = (Math.abs(Math.round(lat * 1000) * 31 + Math.round(lng * 1000)) % 5) / 10.0;
        return p.spread + jitter + 0.6 * busy;
    }

    /** Minutes for the nearest free cab of p to reach a point. */
    public int etaMinutes(String provider, Product p, double lat, double lng) {
        return Geo.minutes(nearestKm(provider, p, lat, lng));
    }

    /** Active rides of a provider within 3 km of a point (demand; makes surge and longer waits). */
    public int busyNear(String provider, double lat, double lng) {
        int n = 0;
        for (Ride r : rides) {
            if (r.provider.equals(provider) && r.active() && Geo.km(r.pickupLat, r.pickupLng, lat, lng) < 3) {
                n++;
            }
        }
        return n;
    }

    /** 1.0, plus 0.25 for each running ride beyond two near the pickup. */
    public double surge(String provider, double lat, double lng) {
        return 1.0 + 0.25 * Math.max(0, busyNear(provider, lat, lng) - 2);
    }

    public Ride book(String provider, String token, Product p, double pLat, double pLng, double dLat, double dLng,
                     int category) {
        String id = provider.substring(0, 1).toUpperCase(Locale.ROOT) + (100000 + next);
        Ride r = new Ride(provider, provider.equals("jugnoo") ? String.valueOf(5000 + next) : id, token, p,
                pLat, pLng, dLat, dLng, next);
        next++;
        r.surge = surge(provider, pLat, pLng);
        rides.add(r);
        Date now = new Date(r.created);
        ledger.add(token, category, map("bookingId", r.id, "bookingDate",
                new SimpleDateFormat("dd MMM yyyy", Locale.ROOT).format(now),
                "bookigTime", new SimpleDateFormat("hh:mm a", Locale.ROOT).format(now), "bookingStatus", status(r),
                "bookingAmount", String.valueOf(Math.round(r.fare())), "pickupLat", String.valueOf(pLat),
                "pickupLng", String.valueOf(pLng), "dropLat", String.valueOf(dLat), "dropLng", String.valueOf(dLng),
                "isCancellable", true, "showCancel", true));
        return r;
    }

    /** Moves a running ride one stage on (each status look) and records it. */
    public void advance(Ride r) {
        if (r.active()) {
            r.stage++;
            ledger.update(r.token, r.id, "bookingStatus", status(r));
            ledger.update(r.token, r.id, "isCancellable", r.stage < 3);
            ledger.update(r.token, r.id, "showCancel", r.stage < 3);
        }
    }

    public void cancel(Ride r) {
        r.stage = -1;
        ledger.update(r.token, r.id, "bookingStatus", "BOOKING_CANCELLED");
        ledger.update(r.token, r.id, "isCancellable", false);
        ledger.update(r.token, r.id, "showCancel", false);
    }

    /** The ledger's status words (the app's transaction list reads these). */
    static String status(Ride r) {
        return r.stage < 0 ? "BOOKING_CANCELLED" : r.stage >= 4 ? "COMPLETED" : r.stage == 3 ? "TRIP_STARTED"
                : "IN_PROGRESS";
    }

    public Ride ride(String provider, String id) {
        for (Ride r : rides) {
            if (r.provider.equals(provider) && r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The caller's running ride with a provider, or null. */
    public Ride current(String provider, String token) {
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride r = rides.get(i);
            if (r.provider.equals(provider) && r.token.equals(token) && r.active()) {
                return r;
            }
        }
        return null;
    }

    /** The caller's rides with a provider, newest first. */
    public List<Ride> history(String provider, String token) {
        List<Ride> out = new ArrayList<>();
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride r = rides.get(i);
            if (r.provider.equals(provider) && r.token.equals(token)) {
                out.add(r);
            }
        }
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        return local.Json.map(kv);
    }
}
