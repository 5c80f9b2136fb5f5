// Stand-in for the Tencent map SDK's TencentMap: keeps the camera (centre and zoom), markers and
// polylines in memory over its MapView, which draws no tiles. Dragging the view pans the camera
// and tapping near a marker reports it to the marker click listener.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class TencentMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    final View view;
    final UiSettings uiSettings = new UiSettings();
    LatLng center = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private float lastX;
    private float lastY;
    private boolean dragged;

    TencentMap(View view) {
        this.view = view;
    }

    void setCamera(LatLng center, float zoom) {
        this.center = center;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    Projection getProjection() {
        return new Projection(center, zoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public LatLng getMapCenter() {
        return center;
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
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clearAllOverlays() {
        markers.clear();
        polylines.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The map counts as loaded once its view is attached to a window.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        view.post(listener::onMapLoaded);
    }

    /**
     * Touch handling of the map view: a drag moves the camera with the finger, a tap picks the
     * nearest marker within 24 dp.
     */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return true;
                }
                dragged = true;
                if (uiSettings.scrollGesturesEnabled) {
                    moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged && onMarkerClickListener != null) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        double best = 24 * view.getResources().getDisplayMetrics().density;
        Marker found = null;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= best) {
                best = distance;
                found = marker;
            }
        }
        return found;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
