// Stand-in for the fused location provider (Play services): the device location, as LocationManager reports it.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, DeviceLocation> requests = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** A new request with the same callback replaces the old one. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // A null looper means the main looper here; Play services uses the calling thread's.
        requests.put(callback, new DeviceLocation(context, request, looper,
                l -> callback.onLocationResult(LocationResult.create(Collections.singletonList(l)))));
    }

    public void removeLocationUpdates(LocationCallback callback) {
        DeviceLocation old = requests.remove(callback);
        if (old != null) old.stop();
    }
}
