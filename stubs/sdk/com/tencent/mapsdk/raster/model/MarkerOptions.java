// Stand-in for the Tencent map SDK's MarkerOptions: what a new marker starts with (position, icon
// and anchor in stub.map.BaseMarkerOptions).
package com.tencent.mapsdk.raster.model;

import stub.map.BaseMarkerOptions;

public final class MarkerOptions extends BaseMarkerOptions<LatLng, BitmapDescriptor, MarkerOptions> {
}
