// Stand-in for Google Play services' Polyline: a line held in the map's memory until removed
// (stub.map.BasePolyline).
package com.google.android.gms.maps.model;

import java.util.Collection;

import stub.map.BasePolyline;

public final class Polyline extends BasePolyline<LatLng> {
    /**
     * Made by the map, which passes the collection it keeps its lines in.
     */
    public Polyline(PolylineOptions options, Collection<?> map) {
        super(options, map);
    }
}
