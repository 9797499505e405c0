/* Stand-in for Google Maps' PolygonOptions (see SupportMapFragment). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only points; no stroke, fill or holes.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
