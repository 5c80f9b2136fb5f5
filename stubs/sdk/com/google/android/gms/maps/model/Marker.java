// Stand-in for Google Play services' Marker: a marker held in the map's memory; its position,
// title, icon, rotation and info window state can be changed and read back, and remove() takes
// it off the map (all in stub.map.BaseMarker).
package com.google.android.gms.maps.model;

import java.util.Collection;

import stub.map.BaseMarker;

public final class Marker extends BaseMarker<LatLng, BitmapDescriptor> {
    /**
     * Made by the map, which passes the collection it keeps its markers in.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        super(options, map);
    }

    /**
     * Declared here with the SDK's LatLng so that a property animator finds it by the value's class.
     */
    @Override
    public void setPosition(LatLng position) {
        super.setPosition(position);
    }
}
