// Stand-in for the auto-rickshaw provider's API (Constants.JugnooUrl, prefix /jugnoo/).
package local.cabs;

import com.google.gson.JsonObject;

import local.Geo;
import local.Json;
import local.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drivers near a point (fewer where rides already run), fare range from the trip distance, the
 * fare card, booking one auto, its status moving on with each look (ACCEPTED, ARRIVED, STARTED,
 * COMPLETED) and cancel before it starts. One running ride per caller.
 */
public class JugnooServer extends Service {

    private final Fleet fleet;

    public JugnooServer(Fleet fleet) {
        this.fleet = fleet;
        on("JugnooRequests.JugnooFindDriverService#postFindDriver", "POST find/driver B", this::drivers);
        on("JugnooRequests.JugnooFareEstimateService#postJugnooRideEstimate", "POST fare/estimate B", this::estimate);
        on("JugnooRequests.JugnooRequestRideBookingService#postJugnooRequestRideBooking",
                "POST ride/booking H:Authorization B", this::book);
        on("JugnooRequests.JugnooRequestRideCancelService#postJugnooRequestRideCancel",
                "POST ride/cancel H:Authorization", this::cancel);
        on("JugnooRequests.JugnooRequestRideStatusService#postJugnooRequestRideStatus",
                "POST ride/status H:Authorization B", this::status);
        on("JugnooRequests.JugnooRequestFarelistingService#postJugnooRequestFareListing", "POST fare/listing B",
                r -> map("fareDetails", list(fareCard())));
    }

    private Fleet.Product auto() {
        return fleet.products("jugnoo").get(0);
    }

    /** Up to five autos around the point; each running ride nearby takes one away. */
    private Object drivers(Req r) {
        double[] at = point(r.body());
        int free = Math.max(0, 5 - fleet.busyNear("jugnoo", at[0], at[1]));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < free; i++) {
            // The autos here sit on a fixed spiral around the point, each 0.4 km farther than the
            // one before and 1.3 radians further round, rather than at the positions of real
            // drivers. So the same point with the same number of busy rides always gives the same
            // list.
            double km = Geo.round(auto().spread + 0.4 * i, 2);
            double angle = i * 1.3;
            out.add(map("driverId", 300 + i, "driverDistance", Math.round(km * 1000), "eta", Geo.minutes(km),
                    "latitude", at[0] + km / 111.0 * Math.sin(angle), "longitude", at[1] + km / 111.0 * Math.cos(angle)));
        }
        return map("drivers", out, "flag", out.isEmpty() ? 0 : 1);
    }

    private Object estimate(Req r) {
        JsonObject b = r.body();
        // (source lat, source lng, destination lat, destination lng)
        double sLat = need(Json.at(b, "s", 0, "start_latitude", "srcLat", "sourceLatitude"));
        double sLng = need(Json.at(b, "s", 1, "start_longitude", "srcLng", "sourceLongitude"));
        double dLat = need(Json.at(b, "s", 2, "end_latitude", "destLat", "destinationLatitude"));
        double dLng = need(Json.at(b, "s", 3, "end_longitude", "destLng", "destinationLongitude"));
        // a 0,0 drop is no drop (as Fleet.Ride.hasDrop reads it): priced as a ride without one, 10 km
        double km = dLat == 0 && dLng == 0 ? 10 : Geo.km(sLat, sLng, dLat, dLng);
        Fleet.Product p = auto();
        double fare = Math.max(p.minimum, p.base + p.perKm * Math.max(0, km - 1.5));
        int minutes = Geo.minutes(km);
        return map("fare", map("min_fare", (int) Math.floor(fare * 0.9), "max_fare", (int) Math.ceil(fare * 1.15),
                "ride_distance", (int) Math.round(km), "ride_distance_unit", "km", "min_ride_time", minutes,
                "max_ride_time", minutes + 5, "ride_time_unit", "min", "convenience_charge", 10,
                "approx_fare", String.valueOf(Math.round(fare))));
    }

    private static Map<String, Object> fareCard() {
        return map("fare_fixed", 25, "fare_per_km", 7, "fare_per_min", 0.5, "distance_included_in_base_fare", 1.5,
                "distance_unit", "km", "fare_per_waiting_min", 1, "eta", 4, "eta_unit", "min", "surcharge", list());
    }

    private Object book(Req r) {
        String token = r.token();
        if (token.isEmpty()) {
            throw fail(401, "Unauthorized");
        }
        if (fleet.current("jugnoo", token) != null) {
            return map("flag", 0, "message", "You already have a ride", "ride", ride(fleet.current("jugnoo", token)));
        }
        double[] at = point(r.body());
        if (fleet.busyNear("jugnoo", at[0], at[1]) >= 5) {
            return map("flag", 0, "message", "No autos available right now", "ride", map("status", "NO_DRIVERS"));
        }
        Fleet.Ride ride = fleet.book("jugnoo", token, auto(), at[0], at[1], 0, 0, 4);
        return map("flag", 1, "message", "Ride booked", "ride", ride(ride));
    }

    private Object cancel(Req r) {
        Fleet.Ride ride = fleet.current("jugnoo", r.token());
        if (ride == null) {
            return map("ride", map("status", "NOT_FOUND"));
        }
        if (ride.stage >= 3) {
            return map("ride", map("status", "STARTED", "engagementId", Integer.parseInt(ride.id)));
        }
        fleet.cancel(ride);
        return map("ride", map("status", "CANCELLED", "engagementId", Integer.parseInt(ride.id)));
    }

    private Object status(Req r) {
        String id = Json.str(r.body(), "engagementId", "engagement_id");
        Fleet.Ride ride = id == null || id.isEmpty() ? fleet.current("jugnoo", r.token()) : fleet.ride("jugnoo", id);
        if (ride == null || !ride.token.equals(r.token())) {
            return map("ride", map("status", "NOT_FOUND"));
        }
        fleet.advance(ride);
        return map("ride", ride(ride));
    }

    private static Map<String, Object> ride(Fleet.Ride ride) {
        // a cancelled ride is no current ride: NOT_FOUND, as the app reads it
        String status = ride.stage < 0 ? "NOT_FOUND" : ride.stage <= 1 ? "ACCEPTED" : ride.stage == 2 ? "ARRIVED"
                : ride.stage == 3 ? "STARTED" : "COMPLETED";
        double[] at = ride.driverAt();
        return map("status", status, "engagementId", Integer.parseInt(ride.id), "sessionId", 9000 + ride.driver,
                "driverName", ride.driverName(), "driverPhone", ride.driverPhone(),
                "driverImage", local.Media.url("drivers/") + ride.driver + ".png",
                "driverCarImage", local.Media.url("cabs/auto.png"), "driverCarNo", ride.plate(),
                "driverCurrentLatitude", (float) at[0], "driverCurrentLongitude", (float) at[1],
                "driverRating", ride.driverRating(), "eta", ride.eta());
    }

    private static double[] point(JsonObject b) {
        // (lat, lng)
        return new double[]{need(Json.at(b, "s", 0, "latitude", "lat")), need(Json.at(b, "s", 1, "longitude", "lng", "long"))};
    }

    private static double need(String s) {
        double v = Geo.parse(s, Double.NaN);
        if (Double.isNaN(v)) {
            throw fail(400, "Location missing");
        }
        return v;
    }
}
