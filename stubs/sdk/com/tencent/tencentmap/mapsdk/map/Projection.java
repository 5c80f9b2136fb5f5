// Stand-in for the Tencent map SDK's Projection: converts between screen pixels of the map view
// and LatLng for the camera it was taken from, on a Web Mercator world 256 dp wide at zoom 0 (the
// maths is in stub.map.BaseProjection).
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

import stub.map.BaseProjection;

public final class Projection extends BaseProjection<LatLng> {
    Projection(TencentMap map) {
        super(map);
    }
}
