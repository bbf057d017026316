// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps 16).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map; {@link #remove()} takes it off.
 */
public final class Polyline {

    private final List<Polyline> polylines;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * A line kept in the map's list of lines.
     */
    public Polyline(List<Polyline> polylines, PolylineOptions options) {
        this.polylines = polylines;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void remove() {
        polylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
