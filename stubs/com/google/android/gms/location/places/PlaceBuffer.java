// Stand-in for the old Places API (Play services): the places answering getPlaceById, with the call's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import java.util.List;

public final class PlaceBuffer implements Result {
    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override public Status getStatus() { return status; }
    public int getCount() { return places.size(); }
    public Place get(int index) { return places.get(index); }
    /** The Geocoder gives no attributions. */
    public CharSequence getAttributions() { return null; }
    /**
     * A no-op here; the real one frees data.
     */
    public void release() {}
}
