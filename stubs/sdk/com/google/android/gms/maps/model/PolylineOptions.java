// Stand-in for Google Play services' PolylineOptions: the points, colour and width of a line
// (stub.map.BasePolylineOptions).
package com.google.android.gms.maps.model;

import java.util.List;

import stub.map.BasePolylineOptions;

public final class PolylineOptions extends BasePolylineOptions<LatLng, PolylineOptions> {
    public List<LatLng> getPoints() {
        return points;
    }
}
