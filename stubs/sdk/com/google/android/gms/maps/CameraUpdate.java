// Stand-in for Google Play services' CameraUpdate: a camera change that moveCamera applies to the
// map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import stub.map.CameraChange;

public final class CameraUpdate {
    final CameraChange<LatLng> change;

    CameraUpdate(CameraChange<LatLng> change) {
        this.change = change;
    }
}
