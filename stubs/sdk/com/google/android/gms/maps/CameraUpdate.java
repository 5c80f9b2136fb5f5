// Stand-in for Google Play services' CameraUpdate: a camera change that moveCamera applies to the
// map's camera.
package com.google.android.gms.maps;

public final class CameraUpdate {
    interface Change {
        void applyTo(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
