// Stand-in for Google Maps (Play services): a marker image; the map draws nothing, so it keeps nothing of it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
