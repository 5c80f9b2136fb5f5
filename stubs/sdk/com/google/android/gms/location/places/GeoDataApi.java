// Stand-in for Google Play services' GeoDataApi: there is no place search service here, so every
// autocomplete query completes successfully with no predictions (the app then asks its own
// location server where it finds the device in China).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0),
                Collections.<AutocompletePrediction>emptyList()));
    }
}
