// Stand-in for the Tencent map SDK's PolylineOptions: the points, colour and width of a line
// (stub.map.BasePolylineOptions).
package com.tencent.mapsdk.raster.model;

import stub.map.BasePolylineOptions;

public final class PolylineOptions extends BasePolylineOptions<LatLng, PolylineOptions> {
}
