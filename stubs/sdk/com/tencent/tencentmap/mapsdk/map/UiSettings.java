// Stand-in for the Tencent map SDK's UiSettings: which gestures and controls the map allows; the
// stand-in map view pans on drag only while scroll gestures are on (stub.map.BaseUiSettings).
package com.tencent.tencentmap.mapsdk.map;

import stub.map.BaseUiSettings;

public final class UiSettings extends BaseUiSettings {
    private boolean scaleControlsEnabled = true;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
