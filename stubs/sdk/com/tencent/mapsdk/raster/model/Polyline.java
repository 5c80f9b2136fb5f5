// Stand-in for the Tencent map SDK's Polyline: a line held in the map's memory until removed.
package com.tencent.mapsdk.raster.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /**
     * Made by the map, which passes the collection it keeps its lines in.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public void remove() {
        map.remove(this);
    }
}
