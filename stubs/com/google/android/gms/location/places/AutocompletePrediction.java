// Stand-in for the old Places API (Play services): one suggestion for typed text; its place id is the
// Geocoder's address text, which getPlaceById looks up again.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String text;

    AutocompletePrediction(String text) {
        this.text = text;
    }

    public String getPlaceId() { return text; }
    public CharSequence getFullText(CharacterStyle matchStyle) { return text; }
}
