// Stand-in for the Tencent map SDK's CameraUpdate: a camera change that moveCamera or
// animateCamera applies to the map's camera.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

import stub.map.CameraChange;

public final class CameraUpdate {
    final CameraChange<LatLng> change;

    CameraUpdate(CameraChange<LatLng> change) {
        this.change = change;
    }
}
