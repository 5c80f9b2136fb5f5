// Stand-in for the Tencent map SDK's Polyline: a line held in the map's memory until removed
// (stub.map.BasePolyline).
package com.tencent.mapsdk.raster.model;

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
