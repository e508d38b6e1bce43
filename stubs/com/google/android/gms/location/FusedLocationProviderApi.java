// Stand-in for the fused location provider (Play services), GoogleApiClient form: the device location, as LocationManager reports it.
package com.google.android.gms.location;

import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.util.WeakHashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, DeviceLocation> requests = new WeakHashMap<>();

    FusedLocationProviderApi() {}

    /** A new request with the same listener replaces the old one; fixes come on the calling thread's looper. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        DeviceLocation old = requests.remove(listener);
        if (old != null) old.stop();
        requests.put(listener, new DeviceLocation(client.getContext(), request, Looper.myLooper(), listener::onLocationChanged));
        PendingResult<Status> result = new PendingResult<>();
        // Always reports success, even with the client not connected, where Play services throws.
        result.setResult(Status.SUCCESS);
        return result;
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        DeviceLocation old = requests.remove(listener);
        if (old != null) old.stop();
    }
}
