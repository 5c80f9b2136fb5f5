// Stand-in for Google Play services' UiSettings: which gestures and controls the map allows; the
// stand-in map view pans on drag only while scroll gestures are on (stub.map.BaseUiSettings).
package com.google.android.gms.maps;

import stub.map.BaseUiSettings;

public final class UiSettings extends BaseUiSettings {
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
