// Stand-in for the old Places API (Play services): a place found by the platform Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final LatLng latLng;

    Place(String id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    public String getId() { return id; }
    public LatLng getLatLng() { return latLng; }
}
