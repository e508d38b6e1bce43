// Stand-in for the old Places API (Play services): a filter on suggestions; the app passes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {}
}
