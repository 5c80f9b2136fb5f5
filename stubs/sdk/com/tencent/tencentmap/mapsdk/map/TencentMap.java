// Stand-in for the Tencent map SDK's TencentMap: keeps the camera (centre and zoom), markers and
// polylines in memory over its MapView, which draws no tiles. Dragging the view pans the camera
// and tapping near a marker reports it to the marker click listener (both in stub.map.BaseMap).
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import stub.map.BaseMap;

public final class TencentMap extends BaseMap<LatLng, Marker, UiSettings> {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    TencentMap(View view) {
        super(view, new UiSettings(), MIN_ZOOM, MAX_ZOOM, LatLng::new, LatLng::getLatitude, LatLng::getLongitude);
    }

    Projection getProjection() {
        return new Projection(this);
    }

    UiSettings getUiSettings() {
        return uiSettings;
    }

    public LatLng getMapCenter() {
        return target;
    }

    public void moveCamera(CameraUpdate update) {
        update.change.applyTo(this);
    }

    /**
     * Nothing is drawn, so the move is made at once.
     */
    public void animateCamera(CameraUpdate update) {
        update.change.applyTo(this);
    }

    public Marker addMarker(MarkerOptions options) {
        return keep(markers, new Marker(options, markers));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return keep(polylines, new Polyline(options, polylines));
    }

    public void clearAllOverlays() {
        clearOverlays();
    }

    /**
     * The map counts as loaded once its view is attached to a window.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        view.post(listener::onMapLoaded);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener extends OnMarkerClick<Marker> {
    }
}
