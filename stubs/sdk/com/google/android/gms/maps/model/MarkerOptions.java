// Stand-in for Google Play services' MarkerOptions: what a new marker starts with (position, icon
// and anchor in stub.map.BaseMarkerOptions).
package com.google.android.gms.maps.model;

import stub.map.BaseMarkerOptions;

public final class MarkerOptions extends BaseMarkerOptions<LatLng, BitmapDescriptor, MarkerOptions> {
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV = 0f;

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }
}
