// Stand-in for the old Places API (Play services): one suggestion for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/** Its place id is the Geocoder's address text, which getPlaceById looks up again. */
public final class AutocompletePrediction {
    private final String text;

    AutocompletePrediction(String text) {
        this.text = text;
    }

    public String getPlaceId() { return text; }
    /**
     * Ignores matchStyle; nothing is styled.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) { return text; }
}
