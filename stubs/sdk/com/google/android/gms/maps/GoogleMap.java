// Stand-in for Google Play services' GoogleMap: keeps the camera (target and zoom), markers and
// polylines in memory over a plain view that draws no tiles. Dragging the view pans the camera
// and tapping near a marker reports it to the marker click listener (both in stub.map.BaseMap).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import stub.map.BaseMap;

public final class GoogleMap extends BaseMap<LatLng, Marker, UiSettings> {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private boolean myLocationEnabled;

    GoogleMap(View view) {
        super(view, new UiSettings(), MIN_ZOOM, MAX_ZOOM, LatLng::new, latLng -> latLng.latitude, latLng -> latLng.longitude);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        update.change.applyTo(this);
    }

    public Marker addMarker(MarkerOptions options) {
        return keep(markers, new Marker(options, markers));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return keep(polylines, new Polyline(options, polylines));
    }

    public void clear() {
        clearOverlays();
    }

    /**
     * The map counts as loaded once its view is attached to a window.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener extends OnMarkerClick<Marker> {
    }
}
