/*
 * A Google Maps `SupportMapFragment` adapted to `QUpMapInterface`. It wraps the map view in a
 * `MapViewExtension` to receive touch and zoom callbacks, and tells a `QUpMap.Listener` when the
 * map settles at a new position. `onCreateView` builds the wrapper and gets the `GoogleMap`
 * asynchronously; most methods use `mGoogleMap` directly, so they need `onMapReady` to have run
 * first. When a touch ends, a background schedule runs a check after 100 ms and then every 5 s on
 * the UI thread. If the coordinate under `focus` (or the camera target) has changed and no zoom is
 * running, `onRequest` is posted to run 600 ms later. A new touch stops the schedule, and moving
 * the finger cancels any pending request.
 */
package com.mivitra.taxi.library.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.taxi.client.core.database.DeviceDB;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class QUpSupportMapFragment extends SupportMapFragment implements QUpMapInterface, MapTouchEventListener,
        MapViewExtension.Listener {
    /**
     * Null until `onMapReady`. `setGestureEnable` checks for null, but most other methods do not.
     */
    private GoogleMap mGoogleMap;
    private QUpMap.Listener listener;
    private MapViewExtension extension;
    /**
     * Set when a zoom starts or on a double tap, and cleared on touch down and zoom end. While it
     * is set, a position change is recorded but does not trigger a request.
     */
    private boolean mIsZoom;
    /**
     * The last coordinate recorded, which `syncLocation` compares against to decide whether the
     * map has moved.
     */
    private LatLng latLng;
    private Point focus;

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setFocus(Point point) {
        this.focus = point;
        // Records the coordinate currently under the new focus as the baseline, so the next sync
        // does not count the focus change itself as a move. This uses both `mGoogleMap` and
        // `extension`, so it must run after the map is ready.
        this.latLng = mGoogleMap.getProjection().fromScreenLocation(point);
        extension.setCenterCoordinates(point);
    }

    @Override
    public void setGestureEnable(boolean isEnable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(isEnable);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(isEnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // A single instance is used so that `removeCallbacks` can find and cancel the same
        // runnable that `postDelayed` queued.
        requestRunnable = new RequestRunnable();
        extension = new MapViewExtension(getActivity());
        if (view != null) {
            // The original map view is nested inside the extension, and the extension is returned
            // as this fragment's view so it can watch touches.
            extension.addView(view);
        }
        extension.addTouchEventListener(this);
        extension.addZoomListener(this);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setting();
                // Moves the camera to the last stored device location at zoom 15, if one exists.
                loadLastLocation();
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (listener != null) {
                            listener.onMapLoaded();
                        }
                    }
                });
            }
        });
        return extension;
    }

    private void loadLastLocation() {
        Location location = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
        if (location != null) {
            newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private class RequestRunnable implements Runnable {
        RequestRunnable() {
        }

        public void run() {
            if (listener != null) {
                listener.onRequest();
            }
        }
    }

    /**
     * Runs on the executor thread. `syncCamera` hands the actual map access to the UI thread.
     */
    private Runnable syncCameraRunnable = new Runnable() {
        public void run() {
            syncCamera();
        }
    };
    private RequestRunnable requestRunnable;

    /**
     * Single-thread scheduler that lives as long as the fragment; `onDestroy` shuts it down.
     */
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mPingFuture;

    private void stopPingLocation() {
        if (mPingFuture != null) {
            // Cancelling with interruption stops a sync that is already running as well as future
            // ones.
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    private void startPingLocation() {
        stopPingLocation();
        // First check after 100 ms, then every 5000 ms until the next touch down stops it.
        mPingFuture = mPingExecutor.scheduleAtFixedRate(syncCameraRunnable, 100, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPingExecutor.shutdownNow();
    }

    private void setting() {
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void syncCamera() {
        // Each sync first cancels any request still pending, so only a change seen in this pass
        // can queue a new one.
        extension.removeCallbacks(requestRunnable);
        // `getActivity` is null once the fragment is detached, and in that case the check is
        // skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    syncLocation();
                }
            });
        }
    }

    private void syncLocation() {
        try {
            LatLng point;
            if (focus != null) {
                point = mGoogleMap.getProjection().fromScreenLocation(focus);
            } else {
                point = mGoogleMap.getCameraPosition().target;
            }
            // Counts as moved when latitude or longitude differs.
            if (this.latLng == null || point.latitude != this.latLng.latitude || point.longitude != this.latLng.longitude) {
                if (!mIsZoom) {
                    extension.postDelayed(requestRunnable, 600);
                }
                this.latLng = point;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LatLng target() {
        return mGoogleMap.getCameraPosition().target;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        return mGoogleMap.getProjection().toScreenLocation(latLng);
    }

    @Override
    public LatLng fromScreenLocation(Point screenLocation) {
        return mGoogleMap.getProjection().fromScreenLocation(screenLocation);
    }

    @Override
    public void scrollBy(float dx, float dy) {
        mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
    }

    @Override
    public void zoomTo(float zoom) {
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void newLatLngZoom(LatLng latLng) {
        // Always uses zoom level 15, whatever the current zoom is.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void clear() {
        mGoogleMap.clear();
    }

    @Override
    public Object addMarker(QUpMarker marker) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(marker.getLat(), marker.getLon()))
                .icon(BitmapDescriptorFactory.fromResource(marker.getResId()));
        // Anchors are applied only when both values are strictly positive. With zero (the
        // `Builder` default), the SDK's default anchor is kept, so an anchor of exactly 0 cannot
        // be requested.
        if (marker.getV() > 0 && marker.getU() > 0) {
            markerOptions.anchor(marker.getV(), marker.getU())
                    .infoWindowAnchor(marker.getV(), marker.getU());
        }

        // The returned Google `Marker` can be stored with `QUpMarker.setObject`, whose forwarding
        // methods recognise this type.
        return mGoogleMap.addMarker(markerOptions);
    }

    @Override
    public void setOnMarkerClickListener() {
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    marker.showInfoWindow();
                }
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run; only markers with a title open an info window.
                return true;
            }
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    public void newLatLngBounds(LatLngBounds bounds) {
        // Adds 100 px of padding around the bounds.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    public Object addPolyline(PolylineOptions polylineOptions) {
        // The colour and width the caller set are always overwritten with this fixed style.
        polylineOptions.color(Color.parseColor("#ff3a34"));
        polylineOptions.width(5);
        return mGoogleMap.addPolyline(polylineOptions);
    }

    @Override
    public int getMapId() {
        return 555;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // The call takes effect only when either location permission is granted. Otherwise it is
        // silently ignored, and that includes requests to disable the layer.
        if (getActivity() != null && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mGoogleMap.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void onMapTouchDown() {
        // A new touch ends any zoom state, stops the periodic check and tells the listener that
        // clicks are disabled until the finger lifts.
        mIsZoom = false;
        stopPingLocation();
        if (listener != null) {
            listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent motionEvent) {
        // Dragging cancels a request already queued, so a moving map does not report a position.
        extension.removeCallbacks(requestRunnable);
    }

    @Override
    public void onMapTouchUp() {
        if (listener != null) {
            listener.onEnableClick(true);
        }
        // Restarts the check cycle, which will detect where the map stopped.
        startPingLocation();
    }

    @Override
    public void onTwoFingerTap() {

    }

    @Override
    public boolean onDoubleTap() {
        mIsZoom = true;
        // Only marks a zoom in progress. Returning false leaves the double tap to the map's normal
        // handling.
        return false;
    }

    @Override
    public void onZoomEnd() {
        // The guard means that when `setGestureEnable(false)` has turned zoom off, finishing a
        // zoom does not turn scrolling back on.
        if (mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            mIsZoom = false;
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    @Override
    public void onZoomStart() {
        if (mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            // Scrolling is turned off for the length of the zoom so the pinch does not pan the
            // map, and the zoom flag blocks requests in the meantime.
            mIsZoom = true;
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }
}
