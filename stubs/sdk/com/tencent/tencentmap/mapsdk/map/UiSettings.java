// Stand-in for the Tencent map SDK's UiSettings: which gestures and controls the map allows; the
// stand-in map view pans on drag only while scroll gestures are on.
package com.tencent.tencentmap.mapsdk.map;

public final class UiSettings {
    boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean scaleControlsEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
