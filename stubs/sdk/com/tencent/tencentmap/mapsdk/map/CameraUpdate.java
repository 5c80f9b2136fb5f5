// Stand-in for the Tencent map SDK's CameraUpdate: a camera change that moveCamera or
// animateCamera applies to the map's camera.
package com.tencent.tencentmap.mapsdk.map;

public final class CameraUpdate {
    interface Change {
        void applyTo(TencentMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
