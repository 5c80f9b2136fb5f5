// Stand-in for Google Play services' AutocompleteFilter: limits on place types in an
// autocomplete query; the app passes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
