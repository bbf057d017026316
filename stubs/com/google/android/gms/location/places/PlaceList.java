// Part of the play-services-places stand-in: the small list of places its look-ups search (no places host).
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The places the stand-in knows. A search matches the typed text anywhere in a place's name or
 * address, ignoring case, within a country when one is given.
 */
public final class PlaceList {

    private static final List<Entry> PLACES = Arrays.asList(
            new Entry("local-1", "Connaught Place", "New Delhi, Delhi, India", "New Delhi", "IN", 28.6315, 77.2167),
            new Entry("local-2", "India Gate", "Rajpath, New Delhi, Delhi, India", "New Delhi", "IN", 28.6129, 77.2295),
            new Entry("local-3", "Cyber City", "DLF Phase 2, Gurugram, Haryana, India", "Gurugram", "IN", 28.4950, 77.0895),
            new Entry("local-4", "Bandra West", "Mumbai, Maharashtra, India", "Mumbai", "IN", 19.0596, 72.8295),
            new Entry("local-5", "Gateway of India", "Apollo Bandar, Colaba, Mumbai, Maharashtra, India", "Mumbai", "IN", 18.9220, 72.8347),
            new Entry("local-6", "MG Road", "Bengaluru, Karnataka, India", "Bengaluru", "IN", 12.9757, 77.6055),
            new Entry("local-7", "Dubai Mall", "Downtown Dubai, Dubai, United Arab Emirates", "Dubai", "AE", 25.1972, 55.2796),
            new Entry("local-8", "Dubai Marina", "Dubai, United Arab Emirates", "Dubai", "AE", 25.0805, 55.1403),
            new Entry("local-9", "Corniche Road", "Abu Dhabi, United Arab Emirates", "Abu Dhabi", "AE", 24.4667, 54.3333));

    private PlaceList() {
    }

    /**
     * The places whose name or address holds the text, in list order; an empty text matches none.
     */
    public static List<Entry> search(String text, String country) {
        List<Entry> found = new ArrayList<>();
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.US);
        if (needle.isEmpty()) {
            return found;
        }
        // Unlike the places server, there is no ranking, bounds bias or limit here. Each place's
        // name plus address is tested for the text as a plain substring.
        for (Entry place : PLACES) {
            if (country != null && !country.equalsIgnoreCase(place.country)) {
                continue;
            }
            if (place.getFullText().toLowerCase(Locale.US).contains(needle)) {
                found.add(place);
            }
        }
        return found;
    }

    public static Entry findById(String id) {
        for (Entry place : PLACES) {
            if (place.id.equals(id)) {
                return place;
            }
        }
        return null;
    }

    /**
     * The known place nearest the point, if it lies within the distance (in km); else null.
     */
    public static Entry nearest(double latitude, double longitude, double withinKm) {
        Entry nearest = null;
        double nearestKm = withinKm;
        float[] metres = new float[1];
        for (Entry place : PLACES) {
            Location.distanceBetween(latitude, longitude, place.latLng.latitude, place.latLng.longitude, metres);
            if (metres[0] / 1000 <= nearestKm) {
                nearest = place;
                nearestKm = metres[0] / 1000;
            }
        }
        return nearest;
    }

    /**
     * One known place.
     */
    public static final class Entry implements Place {

        final String id;
        final String name;
        final String secondary;
        final String city;
        final String country;
        final LatLng latLng;

        public Entry(String id, String name, String secondary, String city, String country, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.secondary = secondary;
            this.city = city;
            this.country = country;
            this.latLng = new LatLng(latitude, longitude);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return getFullText();
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        public String getSecondaryText() {
            return secondary;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        String getFullText() {
            return name + ", " + secondary;
        }
    }
}
