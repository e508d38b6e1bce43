// Stand-in for Google Maps (Play services): a camera move, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update, from the camera before it; a missing zoom keeps the old one. */
    CameraPosition applyTo(CameraPosition from) {
        return CameraPosition.fromLatLngZoom(target, zoom != null ? zoom : from.zoom);
    }
}
