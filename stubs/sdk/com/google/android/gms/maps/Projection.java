// Stand-in for Google Play services' Projection: converts between screen pixels of the map view
// and LatLng for the camera it was taken from, on a Web Mercator world 256 dp wide at zoom 0 (the
// maths is in stub.map.BaseProjection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import stub.map.BaseProjection;

public final class Projection extends BaseProjection<LatLng> {
    Projection(GoogleMap map) {
        super(map);
    }
}
