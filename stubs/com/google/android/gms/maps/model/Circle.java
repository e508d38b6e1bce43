// Stand-in for Google Maps (Play services): a circle on the map (centre and radius in metres).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> circles;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle; circles is the map's list, which holds this circle while it is on the map. */
    public Circle(List<Circle> circles, CircleOptions options) {
        this.circles = circles;
        this.options = options;
        circles.add(this);
    }

    public LatLng getCenter() { return options.getCenter(); }
    public double getRadius() { return options.getRadius(); }
    public int getStrokeColor() { return options.getStrokeColor(); }
    public int getFillColor() { return options.getFillColor(); }

    public void remove() { circles.remove(this); }
}
