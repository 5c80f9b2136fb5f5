// Stand-in for the Tencent map SDK's MapView: a plain frame that owns a TencentMap stand-in (which
// takes its touches), and has the lifecycle calls a host forwards (nothing to do in them).
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, int mapOption) {
        super(context);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
