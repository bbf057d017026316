// Stand-in for com.google.android.gms.maps.model.PolylineOptions (play-services-maps 16).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a line to be added looks like: its points, width and colour.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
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
