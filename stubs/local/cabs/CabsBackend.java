// Stand-in for the backend's cab endpoints (Ola, Uber, Careem on Constants.UserUrl).
package local.cabs;

import com.google.gson.JsonObject;

import local.Geo;
import local.Json;
import local.Service;
import local.user.UserBackend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Ola, Uber and Careem as the backend relays them: products near the pickup with the time for the
 * nearest cab, fares from the trip distance (times surge from nearby demand), coupons, sign-in with
 * a code from {@link CabLogin} (needed before booking and history with Ola and Uber), booking, rides
 * that advance one stage on each track/status call, cancel, and ride history. Bookings go to the
 * caller's transactions.
 */
public class CabsBackend extends Service {

    private static final Map<String, String> OLA_COUPONS = new LinkedHashMap<>();

    static {
        // code -> categories it applies to ("" = all)
        OLA_COUPONS.put("FIRST50", "");
        OLA_COUPONS.put("PRIME20", "prime");
        OLA_COUPONS.put("SHARE10", "share");
    }

    private final Fleet fleet;
    private final CabLogin login;
    private final UserBackend accounts;
    private final Set<String> olaLinked = new LinkedHashSet<>();
    private final Set<String> uberLinked = new LinkedHashSet<>();
    private final Set<String> usedCoupons = new LinkedHashSet<>();
    /** Uber fare quotes: fare id -> expiry time. */
    private final Map<String, Long> fares = new LinkedHashMap<>();
    /** Uber fare quotes: fare id -> the product quoted (the app books with the fare id alone). */
    private final Map<String, String> fareProducts = new LinkedHashMap<>();

    public CabsBackend(Fleet fleet, CabLogin login, UserBackend accounts) {
        this.fleet = fleet;
        this.login = login;
        this.accounts = accounts;

        // ---- Ola ----
        on("OlaRequests.OlaAuthTokenService#sendOlaAuth", "POST login/olacab H:Authorization B", this::olaLogin);
        on("OlaRequests.OlaProdRideAvailabilityService#getOlaProdRides",
                "GET get/ola/categories Q:pickup_lat Q:pickup_lng", this::olaCategories);
        on("OlaRequests.OlaRideEstimateService#getOlaEstimates",
                "GET ola/ride/estimate H:Authorization Q:pickup_lat Q:pickup_lng Q:drop_lat Q:drop_lng Q:category",
                this::olaEstimate);
        on("OlaRequests.OlaRideCouponValidationService#getCouponValidate",
                "GET ola/coupons/validate H:Authorization Q:coupon_code Q:category Q:pickup_lat Q:pickup_lng",
                this::olaCoupon);
        on("OlaRequests.OlaCabRideBookingService#postOlaBooking", "POST ola/cab/ridebooking H:Authorization B",
                this::olaBook);
        on("OlaRequests.OlaCabRideTrackingService#getOlaTracking", "GET ola/ride/tracking H:Authorization Q:booking_id",
                this::olaTrack);
        on("OlaRequests.OlaRideCancellationService#postOlaCancelling", "POST ola/ride/cancellation H:Authorization B",
                this::olaCancel);
        on("OlaRequests.OlaRideHistoryService#getOlaRidesHistory", "GET get/ola/myrides H:Authorization Q:page",
                this::olaHistory);
        on("OlaRequests.OlaRideDetailService#getOlaRidesDetails", "GET ola/lastbooking/details H:Authorization",
                this::olaLast);

        // ---- Uber ----
        on("UberRequests.UberRideAvailabilityService#getUberRides", "GET uber/products Q:latitude Q:longitude",
                this::uberProducts);
        on("UberRequests.UberFareService#getUberFareEstimate",
                "GET uber/estimates/price Q:start_latitude Q:start_longitude Q:end_latitude Q:end_longitude",
                this::uberPrices);
        on("UberRequests.UberTimeEstimateService#getUberTimeEstimate",
                "GET uber/estimates/time Q:start_latitude Q:start_longitude", this::uberTimes);
        on("UberRequests.SendAuthToken#sendAuthToken", "POST uber/auth B", this::uberLogin);
        on("UberRequests.RequestEstimate#requestEstimate", "POST uber/requests/estimate H:Authorization B",
                this::uberEstimate);
        on("UberRequests.RideBooking#rideBooking", "POST uber/requests H:Authorization B", this::uberBook);
        on("UberRequests.CurrentRideStatus#currentRide", "GET uber/requests/current H:Authorization",
                this::uberCurrent);
        on("UberRequests.CancelRide#cancelRide", "DELETE uber/requests/current H:Authorization", this::uberCancel);
        on("UberRequests.RideHistory#rideHistory", "GET uber/history H:Authorization", this::uberActivity);
        on("UberRequests.UberRideHistory#uberRideHistory", "GET uber/rides H:Authorization", this::uberRides);
        on("UberRequests.BaseFareEstimate#baseFareEstimate", "POST uber/products/fares H:Authorization B",
                this::uberBaseFares);
        on("UberRequests.RequestRideData#requestRideData", "GET uber/requests/{request_id} H:Authorization P:request_id",
                r -> uberRide(uberRideOf(r, r.arg(1)), true));
        on("UberRequests.PaymentRequestMethod#paymentMethodRequest", "GET uber/payment-methods H:Authorization",
                r -> map("last_used", "cash-0001", "payment_methods",
                        list(map("paymentMethodId", "cash-0001", "type", "cash"),
                                map("paymentMethodId", "wallet-0002", "type", "wallet"))));
        on("UberRequests.UberReceiptApi#uberReceiptApi", "GET uber/requests/{request_id}/receipt H:Authorization P:request_id",
                this::uberReceipt);

        // ---- Careem ----
        on("CareemRequests.CareemProductListService#getCareemProdRides",
                "GET careem/products H:Authorization Q:latitude Q:longitude", this::careemProducts);
        on("CareemRequests.CareemEstimatedTimeService#getCareemTimeEstimate",
                "GET careem/estimatedTime H:Authorization Q:start_latitude Q:start_longitude", this::careemTimes);
        on("CareemRequests.CareemEstimatedPriceService#getCareemPriceEstimate",
                "POST careem/priceDetails H:Authorization B", this::careemPrices);
        on("CareemRequests.CareemRideBookingService#getCareemRideBooking", "POST careem/cab/booking H:Authorization B",
                this::careemBook);
        on("CareemRequests.CareemRideBookingDetailsService#getCareemRideBookingDetails",
                "GET careem/booking/details H:Authorization Q:booking_id", r -> careemTrack(r, false));
        on("CareemRequests.CareemRideCancelService#getCareemRideCancel",
                "POST careem/cab/cancel/booking H:Authorization B", this::careemCancel);
        on("CareemRequests.CareemTrackRideService#getCareemTrackRide",
                "GET careem/booking/track H:Authorization Q:booking_id", r -> careemTrack(r, true));
    }

    // =========================================== Ola

    private Object olaLogin(Req r) {
        String code = Json.at(r.body(), "s", 0, "code", "token", "authCode");
        if (!login.redeem("ola", code)) {
            throw fail(401, "Invalid or used Ola sign-in code");
        }
        olaLinked.add(r.token());
        return map("message", "Successfully created Ola User", "account", CabLogin.TEST_ACCOUNT);
    }

    private Object olaCategories(Req r) {
        double lat = r.argNum(0, Double.NaN);
        double lng = r.argNum(1, Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw fail(400, "pickup_lat and pickup_lng are required");
        }
        double surge = fleet.surge("ola", lat, lng) - 1;
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("ola")) {
            List<Object> surcharge = surge > 0 ? list(map("name", "PEAK", "type", "MULTIPLIER", "value", surge))
                    : list();
            Map<String, Object> c = map("id", p.id, "displayName", p.name, "currency", currency(lat, lng),
                    "distance_unit", "kilometre", "time_unit", "minute", "eta", fleet.etaMinutes("ola", p, lat, lng),
                    "distance", Geo.round(fleet.nearestKm("ola", p, lat, lng), 1),
                    "image", local.Media.url("cabs/ola_") + p.id + ".png",
                    "fareBreakup", list(map("type", "FLAT_RATE", "minimum_distance", 2, "baseFare", fmt(p.base),
                            "minimum_fare", fmt(p.minimum), "cost_per_distance", fmt(p.perKm), "surcharge", surcharge)));
            if (p.id.equals("rental")) {
                c.put("subCategories", list(map("id", "rental_4h", "packages", packages()),
                        map("id", "rental_8h", "packages", packages())));
            } else {
                c.put("subCategories", list());
            }
            out.add(c);
        }
        return map("categories", out);
    }

    private static List<Object> packages() {
        return list(map("packageId", "1hr_10km", "baseFare", 249), map("packageId", "2hr_20km", "baseFare", 449),
                map("packageId", "4hr_40km", "baseFare", 849));
    }

    private Object olaEstimate(Req r) {
        double pLat = r.argNum(1, Double.NaN);
        double pLng = r.argNum(2, Double.NaN);
        double dLat = r.argNum(3, Double.NaN);
        double dLng = r.argNum(4, Double.NaN);
        if (Double.isNaN(pLat) || Double.isNaN(pLng) || Double.isNaN(dLat) || Double.isNaN(dLng)) {
            throw fail(400, "pickup and drop are required");
        }
        String only = r.arg(5);
        // a 0,0 drop is no drop (as Fleet.Ride.hasDrop reads it): priced as a ride without one, 10 km
        double km = dLat == 0 && dLng == 0 ? 10 : Geo.km(pLat, pLng, dLat, dLng);
        double surge = fleet.surge("ola", pLat, pLng);
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("ola")) {
            if (p.id.equals("rental") || only != null && !only.isEmpty() && !only.equalsIgnoreCase("all")
                    && !only.equalsIgnoreCase(p.id)) {
                continue;
            }
            double fare = Math.max(p.minimum, p.base + p.perKm * km) * surge;
            out.add(map("category", p.id, "distance", Geo.round(km, 1), "travel_time_in_minutes", Geo.minutes(km),
                    "amountMin", (long) Math.floor(fare * 0.9), "amountMax", (long) Math.ceil(fare * 1.1)));
        }
        return map("rideEstimate", out);
    }

    private Object olaCoupon(Req r) {
        String code = r.arg(1) == null ? "" : r.arg(1).trim().toUpperCase(Locale.ROOT);
        String category = r.arg(2);
        String applies = OLA_COUPONS.get(code);
        String result;
        if (applies == null) {
            result = "INVALID_COUPON";
        } else if (usedCoupons.contains(r.token() + "/" + code)) {
            result = "COUPON_ALREADY_USED";
        } else if (!applies.isEmpty() && !applies.equalsIgnoreCase(category)) {
            result = "COUPON_NOT_APPLICABLE";
        } else {
            result = "VALID_COUPON";
        }
        return map("code", result, "status", result.equals("VALID_COUPON") ? "SUCCESS" : "FAILURE",
                "text", result.equals("VALID_COUPON") ? "Coupon applied" : "Coupon cannot be applied");
    }

    private Object olaBook(Req r) {
        String token = r.token();
        if (!olaLinked.contains(token)) {
            throw fail(401, "Sign in to Ola first");
        }
        JsonObject b = r.body();
        Fleet.Product p = fleet.product("ola", Json.str(b, "category"));
        if (p == null) {
            return map("status", "FAILURE", "message", "No cabs of that category here");
        }
        if (fleet.current("ola", token) != null) {
            return map("status", "FAILURE", "message", "You already have a ride in progress");
        }
        double pLat = Json.num(b, Double.NaN, "pickup_lat");
        double pLng = Json.num(b, Double.NaN, "pickup_lng");
        if (Double.isNaN(pLat) || Double.isNaN(pLng)) {
            return map("status", "FAILURE", "message", "Pickup location missing");
        }
        Fleet.Ride ride = fleet.book("ola", token, p, pLat, pLng, Json.num(b, 0, "drop_lat"),
                Json.num(b, 0, "drop_lng"), 2);
        String coupon = Json.str(b, "coupon_code");
        if (coupon != null && OLA_COUPONS.containsKey(coupon.trim().toUpperCase(Locale.ROOT))) {
            ride.coupon = coupon.trim().toUpperCase(Locale.ROOT);
            usedCoupons.add(token + "/" + ride.coupon);
        }
        return olaBooking(ride);
    }

    private Map<String, Object> olaBooking(Fleet.Ride ride) {
        return map("status", "SUCCESS", "bookingId", ride.id, "driverName", ride.driverName(),
                "driverNumber", ride.driverPhone(), "driverImage", local.Media.url("drivers/") + ride.driver + ".png",
                "driverRating", String.valueOf(ride.driverRating()), "cabType", ride.product.name,
                "cabNumber", ride.plate(), "carModel", ride.carModel(), "carColor", ride.carColor(),
                "eta", String.valueOf(ride.eta()), "surchargeValue", ride.surge > 1 ? ride.surge + "x" : null,
                "shareRideUrl", local.Media.url("ola/share/") + ride.id,
                "otp", map("start_trip", map("value", ride.otp)), "message", "");
    }

    private Object olaTrack(Req r) {
        Fleet.Ride ride = mine("ola", r, r.arg(1));
        fleet.advance(ride);
        String status = ride.stage < 0 ? "BOOKING_CANCELLED" : ride.stage >= 4 ? "COMPLETED"
                : ride.stage == 3 ? "IN_PROGRESS" : ride.stage == 2 ? "CLIENT_LOCATED" : "CALL_DRIVER";
        double[] at = ride.driverAt();
        return map("bookingStatus", status, "bookingId", ride.id, "driverLat", at[0], "driverLng", at[1],
                "duration", map("value", ride.eta(), "unit", "MINUTES"),
                "distance", map("value", Geo.round(ride.km(), 1), "unit", "KM"),
                "fare", ride.stage >= 4 ? Math.round(ride.fare()) : null);
    }

    private Object olaCancel(Req r) {
        JsonObject b = r.body();
        Fleet.Ride ride = mine("ola", r, Json.str(b, "booking_id", "bookingId"));
        if (ride.stage >= 3) {
            return map("status", "FAILURE", "request_type", "BOOKING_CANCEL",
                    "text", ride.stage >= 4 ? "The ride has already ended" : "The trip has started and cannot be cancelled");
        }
        if (ride.stage < 0) {
            return map("status", "FAILURE", "request_type", "BOOKING_CANCEL", "text", "Already cancelled");
        }
        fleet.cancel(ride);
        return map("status", "SUCCESS", "request_type", "BOOKING_CANCEL", "text", "Your booking has been cancelled",
                "reason", Json.str(b, "reason"));
    }

    private Object olaHistory(Req r) {
        if (!olaLinked.contains(r.token())) {
            throw fail(401, "Sign in to Ola first");
        }
        int pageNo = Math.max(1, r.argInt(1, 1));
        List<Object> out = new ArrayList<>();
        for (Fleet.Ride ride : page(fleet.history("ola", r.token()), (pageNo - 1) * 10, 10)) {
            out.add(olaHistoryItem(ride));
        }
        return map("bookings", out);
    }

    private Object olaLast(Req r) {
        List<Fleet.Ride> all = fleet.history("ola", r.token());
        return map("bookings", all.isEmpty() ? list() : list(olaHistoryItem(all.get(0))));
    }

    private static Map<String, Object> olaHistoryItem(Fleet.Ride ride) {
        return map("bookingId", ride.id, "bookingStatus", ride.stage < 0 ? "BOOKING_CANCELLED"
                        : ride.stage >= 4 ? "COMPLETED" : ride.stage == 3 ? "IN_PROGRESS" : "CALL_DRIVER",
                "bookingTime", ride.created, "category", ride.product.id, "pickupLat", ride.pickupLat,
                "pickupLng", ride.pickupLng, "dropLat", ride.dropLat, "dropLng", ride.dropLng,
                "fare", Math.round(ride.fare()));
    }

    // =========================================== Uber

    private Object uberProducts(Req r) {
        double lat = need(r.argNum(0, Double.NaN));
        double lng = need(r.argNum(1, Double.NaN));
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("uber")) {
            out.add(map("productId", p.id, "displayName", p.name, "description", p.name + " near you",
                    "capacity", p.seats, "image", local.Media.url("cabs/") + p.name + ".png",
                    "expectedEta", String.valueOf(fleet.etaMinutes("uber", p, lat, lng)),
                    "price_details", uberPrice(p, currency(lat, lng))));
        }
        return map("products", out);
    }

    private static Map<String, Object> uberPrice(Fleet.Product p, String currency) {
        return map("base", p.base, "minimum", p.minimum, "cost_per_minute", 1.0, "cost_per_distance", p.perKm,
                "distance_unit", "km", "cancellation_fee", 50, "currency_code", currency, "service_fees", list());
    }

    private Object uberPrices(Req r) {
        double pLat = need(r.argNum(0, Double.NaN));
        double pLng = need(r.argNum(1, Double.NaN));
        double dLat = need(r.argNum(2, Double.NaN));
        double dLng = need(r.argNum(3, Double.NaN));
        double km = Geo.km(pLat, pLng, dLat, dLng);
        double surge = fleet.surge("uber", pLat, pLng);
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("uber")) {
            double fare = Math.max(p.minimum, p.base + p.perKm * km) * surge;
            long low = (long) Math.floor(fare * 0.9);
            long high = (long) Math.ceil(fare * 1.1);
            out.add(map("productId", p.id, "displayName", p.name, "estimate", money(pLat, pLng, low) + "-" + high,
                    "lowEstimate", low, "highEstimate", high, "currencyCode", currency(pLat, pLng), "distance", Geo.round(km, 1),
                    "duration", Geo.minutes(km) * 60, "surgeMultiplier", surge));
        }
        return map("prices", out);
    }

    private Object uberTimes(Req r) {
        double lat = need(r.argNum(0, Double.NaN));
        double lng = need(r.argNum(1, Double.NaN));
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("uber")) {
            out.add(map("productId", p.id, "displayName", p.name, "estimate", fleet.etaMinutes("uber", p, lat, lng) * 60));
        }
        return map("times", out);
    }

    private Object uberLogin(Req r) {
        JsonObject b = r.body();
        // (code, state = the app's user id)
        String code = Json.at(b, "s", 0, "code", "authCode", "authorizationCode");
        String userId = Json.at(b, "s", 1, "state", "authState", "userId");
        if (!login.redeem("uber", code)) {
            throw fail(401, "Invalid or used Uber sign-in code");
        }
        uberLinked.add(userId == null ? "" : userId);
        return map("message", "Uber account linked", "account", CabLogin.TEST_ACCOUNT, "userId", userId);
    }

    private boolean uberLinked(Req r) {
        UserBackend.User u = accounts.userByToken(r.token());
        return u != null && uberLinked.contains(u.id);
    }

    private void needUber(Req r) {
        if (!uberLinked(r)) {
            throw new Fail(401, map("errors", list(map("status", 401, "code", "unauthorized",
                    "title", "Sign in to Uber first"))), "unauthorized");
        }
    }

    private Object uberEstimate(Req r) {
        needUber(r);
        JsonObject b = r.body();
        Fleet.Product p = fleet.product("uber", Json.str(b, "product_id", "productId"));
        if (p == null) {
            throw uberError(404, "product_not_found", "No such product");
        }
        double pLat = need(coord(b, true, true));
        double pLng = need(coord(b, true, false));
        double dLat = coord(b, false, true);
        double dLng = coord(b, false, false);
        double km = Double.isNaN(dLat) ? 10 : Geo.km(pLat, pLng, dLat, dLng);
        double fare = Math.max(p.minimum, p.base + p.perKm * km) * fleet.surge("uber", pLat, pLng);
        String fareId = "F" + Integer.toHexString((p.id + pLat + pLng + System.nanoTime()).hashCode());
        fares.put(fareId, System.currentTimeMillis() + 120_000);
        fareProducts.put(fareId, p.id);
        return map("fare", map("fareId", fareId, "display", money(pLat, pLng, Math.round(fare)), "value", Math.round(fare),
                        "currencyCode", currency(pLat, pLng), "expiresAt", (System.currentTimeMillis() + 120_000) / 1000),
                "trip", map("distanceEstimate", Geo.round(km, 1), "durationEstimate", Geo.minutes(km) * 60,
                        "distanceUnit", "km"),
                "pickupEstimate", fleet.etaMinutes("uber", p, pLat, pLng));
    }

    private Object uberBook(Req r) {
        needUber(r);
        JsonObject b = r.body();
        String fareId = Json.str(b, "fare_id", "fareId");
        String productId = Json.str(b, "product_id", "productId");
        Fleet.Product p = fleet.product("uber", productId == null && fareId != null ? fareProducts.get(fareId) : productId);
        if (p == null) {
            throw uberError(404, "product_not_found", "No such product");
        }
        if (fareId != null) {
            Long until = fares.remove(fareId);
            if (until == null || until < System.currentTimeMillis()) {
                throw uberError(422, "fare_expired", "The fare has expired");
            }
        }
        if (fleet.current("uber", r.token()) != null) {
            throw uberError(409, "current_trip_exists", "You already have a trip");
        }
        double dLat = coord(b, false, true);
        double dLng = coord(b, false, false);
        Fleet.Ride ride = fleet.book("uber", r.token(), p, need(coord(b, true, true)), need(coord(b, true, false)),
                Double.isNaN(dLat) ? 0 : dLat, Double.isNaN(dLng) ? 0 : dLng, 3);
        return uberRide(ride, false);
    }

    private Object uberCurrent(Req r) {
        Fleet.Ride ride = fleet.current("uber", r.token());
        if (ride == null) {
            throw uberError(404, "no_current_trip", "TrueUser is not currently on a trip.");
        }
        return uberRide(ride, true);
    }

    private Object uberCancel(Req r) {
        Fleet.Ride ride = fleet.current("uber", r.token());
        if (ride == null) {
            throw uberError(404, "no_current_trip", "TrueUser is not currently on a trip.");
        }
        if (ride.stage >= 3) {
            throw uberError(403, "trip_in_progress", "The trip has started");
        }
        fleet.cancel(ride);
        return null;
    }

    private Fleet.Ride uberRideOf(Req r, String id) {
        Fleet.Ride ride = fleet.ride("uber", id);
        if (ride == null || !ride.token.equals(r.token())) {
            throw uberError(404, "not_found", "No such ride");
        }
        return ride;
    }

    /** The ride as RideBookingModel: {"bookingResponse": ride}; looking advances it. */
    private Object uberRide(Fleet.Ride ride, boolean advance) {
        if (advance) {
            fleet.advance(ride);
        }
        String status = ride.stage < 0 ? "rider_canceled" : ride.stage == 0 ? "processing" : ride.stage == 1
                ? "accepted" : ride.stage == 2 ? "arriving" : ride.stage == 3 ? "in_progress" : "completed";
        double[] at = ride.driverAt();
        Map<String, Object> body = map("rideId", ride.id, "request_id", ride.id, "status", status,
                "productId", ride.product.id, "surgeMultiplier", (float) ride.surge,
                "pickup", map("latitude", ride.pickupLat, "longitude", ride.pickupLng, "eta", ride.eta()),
                "destination", map("latitude", ride.dropLat, "longitude", ride.dropLng),
                "location", map("latitude", at[0], "longitude", at[1]));
        if (ride.stage >= 1) {
            body.put("driver", map("name", ride.driverName(), "phoneNumber", ride.driverPhone(),
                    "pictureUrl", local.Media.url("drivers/") + ride.driver + ".png",
                    "rating", (float) ride.driverRating()));
            body.put("vehicle", map("make", ride.carModel().split(" ")[0], "model", ride.carModel(),
                    "licensePlate", ride.plate()));
        }
        return map("bookingResponse", body);
    }

    private Object uberActivity(Req r) {
        needUber(r);
        List<Object> out = new ArrayList<>();
        for (Fleet.Ride ride : fleet.history("uber", r.token())) {
            out.add(map("requestId", ride.id, "rideId", ride.id, "status", ride.stage < 0 ? "rider_canceled"
                            : ride.stage >= 4 ? "completed" : "in_progress", "startTime", ride.created,
                    "fare", Math.round(ride.fare()), "currencyCode", currency(ride.pickupLat, ride.pickupLng),
                    "startCity", map("displayName", city(ride.pickupLat, ride.pickupLng), "latitude", ride.pickupLat,
                            "longitude", ride.pickupLng)));
        }
        return map("userActivities", out, "count", out.size(), "offset", 0, "limit", 50);
    }

    private Object uberRides(Req r) {
        needUber(r);
        List<Object> out = new ArrayList<>();
        for (Fleet.Ride ride : fleet.history("uber", r.token())) {
            out.add(map("bookingId", ride.id, "bookingAmount", String.valueOf(Math.round(ride.fare())),
                    "pickupLat", ride.pickupLat, "pickupLng", ride.pickupLng, "dropoffLat", ride.dropLat,
                    "dropoffLng", ride.dropLng, "startTime", ride.created,
                    // the states as the app's history sheet reads them (cancel offered on the open two)
                    "status", ride.stage < 0 ? "BOOKING_CANCELLED" : ride.stage >= 4 ? "COMPLETED"
                            : ride.stage == 3 ? "IN PROGRESS" : "CALL DRIVER"));
        }
        return map("count", out.size(), "history", out);
    }

    private Object uberBaseFares(Req r) {
        List<String> ids = Json.strings(r.body(), "productIds", "product_ids", "products", "ids");
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("uber")) {
            if (ids.isEmpty() || ids.contains(p.id)) {
                // the request names products only, no pickup to take a currency from
                out.add(map("product_id", p.id, "price_details", uberPrice(p, "INR")));
            }
        }
        return map("products", out);
    }

    private Object uberReceipt(Req r) {
        String id = r.arg(1);
        Fleet.Ride ride = null;
        if (id != null) {
            ride = fleet.ride("uber", id);
        }
        if (ride == null) {
            // the app may pass the ride id as the whole relative URL
            for (String seg : r.path.split("/")) {
                ride = ride != null ? ride : fleet.ride("uber", seg);
            }
        }
        if (ride == null || !ride.token.equals(r.token())) {
            throw uberError(404, "not_found", "No such ride");
        }
        if (ride.stage < 4) {
            throw uberError(404, "receipt_not_ready", "The trip has not ended");
        }
        String total = money(ride.pickupLat, ride.pickupLng, Math.round(ride.fare()));
        return map("request_id", ride.id, "subtotal", total, "total_charged", total,
                "total_owed", null, "total_fare", total, "currency_code", currency(ride.pickupLat, ride.pickupLng),
                "charge_adjustments", list(), "duration", Geo.minutes(ride.km()) + " min",
                "distance", String.valueOf(Geo.round(ride.km(), 1)), "distance_label", "km");
    }

    private static Fail uberError(int status, String code, String title) {
        return new Fail(status, map("message", title, "errors", list(map("status", status, "code", code,
                "title", title))), title);
    }

    // =========================================== Careem

    private Object careemProducts(Req r) {
        double lat = need(r.argNum(1, Double.NaN));
        double lng = need(r.argNum(2, Double.NaN));
        List<Object> out = new ArrayList<>();
        int order = 1;
        for (Fleet.Product p : fleet.products("careem")) {
            out.add(map("product_id", Integer.parseInt(p.id), "display_name", p.name, "capacity", p.seats,
                    "image", local.Media.url("cabs/careem_") + p.id + ".png",
                    "availibility_now", fleet.nearestKm("careem", p, lat, lng) < 8,
                    "availibility_later", true, "minimum_time_to_book", 30, "maximum_time_to_cancel_now", 5,
                    "maximum_time_to_cancel_later", 60, "display_order", order++,
                    "price_details", map("base_now", p.base, "base_later", p.base + 2,
                            // whole dirhams: the app reads the listed rate as an int
                            "cost_per_distance", Math.round(p.perKm),
                            "distance_unit", "km", "currency_code", "AED", "minimum_now", p.minimum,
                            "minimum_later", p.minimum + 5, "cost_per_hour", 30, "cancellation_fee_later", 10,
                            "cancellation_fee_now", 5)));
        }
        return map("products", out);
    }

    private Object careemTimes(Req r) {
        double lat = need(r.argNum(1, Double.NaN));
        double lng = need(r.argNum(2, Double.NaN));
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("careem")) {
            out.add(map("productId", Integer.parseInt(p.id), "eta", fleet.etaMinutes("careem", p, lat, lng) * 60));
        }
        return map("times", out);
    }

    private Object careemPrices(Req r) {
        JsonObject b = r.body();
        // (pickup lat, pickup lng, drop lat, drop lng, product ids)
        double pLat = need(Geo.parse(Json.at(b, "n", 0, "pickup_latitude", "pickupLatitude"), Double.NaN));
        double pLng = need(Geo.parse(Json.at(b, "n", 1, "pickup_longitude", "pickupLongitude"), Double.NaN));
        double dLat = need(Geo.parse(Json.at(b, "n", 2, "dropoff_latitude", "dropoffLatitude"), Double.NaN));
        double dLng = need(Geo.parse(Json.at(b, "n", 3, "dropoff_longitude", "dropoffLongitude"), Double.NaN));
        List<String> ids = Json.strings(Json.parse("{\"a\":" + orEmpty(Json.at(b, "a", 0, "productIds",
                "product_ids")) + "}").getAsJsonObject(), "a");
        double km = Geo.km(pLat, pLng, dLat, dLng);
        double surge = fleet.surge("careem", pLat, pLng);
        List<Object> out = new ArrayList<>();
        for (Fleet.Product p : fleet.products("careem")) {
            if (!ids.isEmpty() && !ids.contains(p.id) && !ids.contains(p.id + ".0")) {
                continue;
            }
            double fare = Math.max(p.minimum, p.base + p.perKm * km) * surge;
            out.add(map("productId", Integer.parseInt(p.id), "priceEstimate", map(
                    "estimate", "AED " + (long) Math.floor(fare * 0.9) + "-" + (long) Math.ceil(fare * 1.1),
                    "surge", map("token", surge > 1 ? "S" + Math.round(surge * 100) + "-" + p.id : null,
                            "multiplier", surge, "expiry_in_minutes", 5))));
        }
        return map("products", out);
    }

    private Object careemBook(Req r) {
        JsonObject b = r.body();
        Fleet.Product p = fleet.product("careem", Json.str(b, "product_id", "productId"));
        if (p == null) {
            return map("code", 401, "message", "Choose a car type");
        }
        String name = Json.str(b, "name");
        String phone = Json.str(b, "phone_number", "phoneNumber");
        if (name == null || name.trim().isEmpty() || phone == null || phone.replaceAll("[^0-9]", "").length() < 7) {
            return map("code", 401, "message", "Name and phone number are needed");
        }
        double pLat = Json.num(b, Double.NaN, "pickup_latitude", "pickupLatitude");
        double pLng = Json.num(b, Double.NaN, "pickup_longitude", "pickupLongitude");
        if (Double.isNaN(pLat) || Double.isNaN(pLng)) {
            return map("code", 401, "message", "Pickup location missing");
        }
        double surge = fleet.surge("careem", pLat, pLng);
        String surgeToken = Json.str(b, "surge_confirmation_id", "surgeConfirmationId");
        if (surge > 1 && (surgeToken == null || !surgeToken.equals("S" + Math.round(surge * 100) + "-" + p.id))) {
            return map("code", 401, "message", "Fares are " + surge + "x now; confirm the surge to book");
        }
        if (fleet.current("careem", r.token()) != null) {
            return map("code", 401, "message", "You already have a ride in progress");
        }
        Fleet.Ride ride = fleet.book("careem", r.token(), p, pLat, pLng,
                Json.num(b, 0, "dropoff_latitude", "dropoffLatitude"), Json.num(b, 0, "dropoff_longitude", "dropoffLongitude"), 5);
        return map("bookingId", ride.id, "code", 200, "message", "");
    }

    private Object careemTrack(Req r, boolean advance) {
        Fleet.Ride ride = fleet.ride("careem", r.arg(1));
        if (ride == null || !ride.token.equals(r.token())) {
            return map("code", 404, "message", "No such booking", "status", "NOT_FOUND");
        }
        if (advance) {
            fleet.advance(ride);
        }
        String status = ride.stage < 0 ? "CANCELED" : ride.stage == 0 ? "CONFIRMED" : ride.stage == 1
                ? "DRIVER_ASSIGNED" : ride.stage == 2 ? "DRIVER_ARRIVED" : ride.stage == 3 ? "TRIP_STARTED" : "TRIP_ENDED";
        Map<String, Object> out = map("code", 200, "message", "", "status", status, "bookingId", ride.id,
                "eta", ride.eta() * 60);
        if (ride.stage >= 1) {
            out.put("driverDetails", map("driver_name", ride.driverName(), "driver_number", ride.driverPhone(),
                    "driver_picture", local.Media.url("drivers/") + ride.driver + ".png", "notes_to_driver", ""));
            out.put("careemVehicleDetails", map("make", ride.carModel().split(" ")[0], "model", ride.carModel(),
                    "licensePlate", ride.plate()));
        }
        return out;
    }

    private Object careemCancel(Req r) {
        String id = Json.at(r.body(), "s", 0, "booking_id", "bookingId");
        Fleet.Ride ride = fleet.ride("careem", id);
        if (ride == null || !ride.token.equals(r.token())) {
            throw fail(404, "No such booking");
        }
        if (ride.stage >= 3 || ride.stage < 0) {
            return map("message", ride.stage < 0 ? "Already cancelled" : "The trip has started and cannot be cancelled");
        }
        fleet.cancel(ride);
        return map("message", "Your booking has been cancelled");
    }

    // =========================================== helpers

    private Fleet.Ride mine(String provider, Req r, String id) {
        Fleet.Ride ride = id == null ? fleet.current(provider, r.token()) : fleet.ride(provider, id);
        if (ride == null || !ride.token.equals(r.token())) {
            throw fail(404, "No such booking");
        }
        return ride;
    }

    /** A pickup/drop coordinate of a body whose names vary (start_latitude, pickupLat, ...). */
    static double coord(JsonObject b, boolean pickup, boolean lat) {
        String[] sides = pickup ? new String[]{"start", "pickup", "src", "source", "from"}
                : new String[]{"end", "drop", "dest", "to"};
        String[] axes = lat ? new String[]{"lat"} : new String[]{"lng", "lon"};
        for (Map.Entry<String, com.google.gson.JsonElement> e : b.entrySet()) {
            String k = e.getKey().toLowerCase(Locale.ROOT).replace("_", "");
            for (String s : sides) {
                for (String a : axes) {
                    if (k.startsWith(s) && k.contains(a) && e.getValue().isJsonPrimitive()) {
                        return Geo.parse(e.getValue().getAsString(), Double.NaN);
                    }
                }
            }
        }
        return Double.NaN;
    }

    private static double need(double v) {
        if (Double.isNaN(v)) {
            throw fail(400, "Location missing");
        }
        return v;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String orEmpty(String json) {
        return json == null ? "[]" : json;
    }

    /** The currency of the pickup's city: dirhams in the Emirates' cities, rupees elsewhere. */
    static String currency(double lat, double lng) {
        String city = city(lat, lng);
        return city.equals("Dubai") || city.equals("Abu Dhabi") ? "AED" : "INR";
    }

    /** An amount as the rider reads it in the pickup's currency ("\u20B9120", "AED 120"). */
    private static String money(double lat, double lng, long amount) {
        return currency(lat, lng).equals("INR") ? "\u20B9" + amount : currency(lat, lng) + " " + amount;
    }

    static String city(double lat, double lng) {
        String[][] cities = {{"Bengaluru", "12.97", "77.59"}, {"Mumbai", "19.08", "72.88"}, {"Delhi", "28.61", "77.21"},
                {"Dubai", "25.20", "55.27"}, {"Abu Dhabi", "24.45", "54.38"}};
        String best = "Unknown";
        double bestKm = 80;
        for (String[] c : cities) {
            double km = Geo.km(lat, lng, Double.parseDouble(c[1]), Double.parseDouble(c[2]));
            if (km < bestKm) {
                bestKm = km;
                best = c[0];
            }
        }
        return best;
    }

}
