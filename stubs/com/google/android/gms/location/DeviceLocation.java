// Stand-in for the fused location provider (Play services): one location request, served by LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

/** The last known fix at once, then each fix of every enabled provider. */
final class DeviceLocation implements android.location.LocationListener {
    private final LocationManager manager;
    private final Consumer<Location> sink;

    DeviceLocation(Context context, LocationRequest request, Looper looper, Consumer<Location> sink) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sink = sink;
        Looper on = looper != null ? looper : Looper.getMainLooper();
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            // Only the fastest interval is used, as the least time between fixes; the request's
            // interval and priority are ignored, unlike the fused provider.
            manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, this, on);
        }
        if (last != null) {
            final Location fix = last;
            new Handler(on).post(() -> sink.accept(fix));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        sink.accept(location);
    }

    void stop() {
        manager.removeUpdates(this);
    }
}
