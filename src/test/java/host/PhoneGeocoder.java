/*
 * A Robolectric shadow that answers Geocoder.getFromLocation from PlaceList: it takes the nearest
 * entry within 50 km of the point and turns it into one Address. With no place in range, or with
 * max at zero or below, it returns an empty list, never null.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.location.places.PlaceList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's part of the phone's geocoder (the platform answers it from its network service): a point is named by the
 * known place nearest it (the places stand-in's {@link PlaceList}) within 50 km, as one address; a point farther from
 * every known place gets none, as at sea. Used by {@link ProgramStart} and by the tests that open the same screens.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    /**
     * The search radius in kilometres, passed to PlaceList.nearest.
     */
    private static final double WITHIN_KM = 50;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        List<Address> found = new ArrayList<>();
        PlaceList.Entry place = PlaceList.nearest(latitude, longitude, WITHIN_KM);
        if (place != null && max > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, place.getName().toString());
            address.setAddressLine(1, place.getSecondaryText());
            address.setLocality(place.getCity());
            address.setCountryName(new Locale("", place.getCountry()).getDisplayCountry(Locale.US));
            address.setCountryCode(place.getCountry());
            // The coordinates are the place's, not the queried point's, so a caller sees the point
            // moved to the known place.
            address.setLatitude(place.getLatLng().latitude);
            address.setLongitude(place.getLatLng().longitude);
            found.add(address);
        }
        return found;
    }
}
