// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps 16).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map; {@link #remove()} takes it off.
 */
public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private String title;

    /**
     * A marker kept in the map's list of markers.
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public void remove() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
