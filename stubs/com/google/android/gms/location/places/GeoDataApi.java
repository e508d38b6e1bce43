// Stand-in for the old Places API (Play services): suggestions and place details from android.location.Geocoder.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Uses the Geocoder's listener form (API 33); bounds and filter are not used. */
public final class GeoDataApi {
    private static final int MAX_SUGGESTIONS = 5;
    private static final int ERROR = 13;

    GeoDataApi() {}

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        PendingResult<AutocompletePredictionBuffer> result = new PendingResult<>();
        // Each geocoded address becomes one suggestion, at most five, so text the Geocoder cannot
        // resolve as an address yields none, where Places autocomplete predicts from partial text.
        new Geocoder(client.getContext()).getFromLocationName(query, MAX_SUGGESTIONS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address a : addresses) predictions.add(new AutocompletePrediction(describe(a)));
                result.setResult(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
            }

            @Override
            public void onError(String message) {
                result.setResult(new AutocompletePredictionBuffer(new Status(ERROR, message), Collections.emptyList()));
            }
        });
        return result;
    }

    /** Looks up the first id (the Geocoder takes one query at a time). */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        PendingResult<PlaceBuffer> result = new PendingResult<>();
        // Ids after the first are ignored, while Places returns one place for each id.
        String id = placeIds[0];
        new Geocoder(client.getContext()).getFromLocationName(id, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                if (addresses.isEmpty()) {
                    onError("no place for " + id);
                    return;
                }
                Address a = addresses.get(0);
                Place place = new Place(id, new LatLng(a.getLatitude(), a.getLongitude()));
                result.setResult(new PlaceBuffer(Status.SUCCESS, Collections.singletonList(place)));
            }

            @Override
            public void onError(String message) {
                result.setResult(new PlaceBuffer(new Status(ERROR, message), Collections.emptyList()));
            }
        });
        return result;
    }

    /** The address lines joined, else the feature name. */
    private static String describe(Address a) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) lines.add(a.getAddressLine(i));
        return lines.isEmpty() ? a.getFeatureName() : String.join(", ", lines);
    }
}
