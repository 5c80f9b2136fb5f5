/*
 * Implements the map interface on the Tencent SDK. It wraps a QUpMapView in a MapViewExtension
 * that reports touches and zooms, converts the Google coordinate, bounds and polyline types to
 * Tencent ones, and moves the camera. After each touch ends it polls the coordinate under the
 * focus point on a single background thread. When that coordinate has changed and no zoom is in
 * progress, it calls Listener.onRequest on the UI thread after 600 ms. Most methods use mapView or
 * mTencentMap, so onCreateView must have run first.
 */
package com.mivitra.taxi.library.map;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class QUpMapBoxFragment extends Fragment implements QUpMapInterface, MapTouchEventListener, MapViewExtension.Listener {

    private TencentMap mTencentMap;
    private QUpMapView mapView;
    /**
     * Screen point whose coordinate counts as the selected position; while null, the map center is
     * used instead.
     */
    private Point focus;
    /**
     * Set by a zoom start or a double tap and cleared by zoom end or the next touch down; while
     * set, camera changes do not schedule onRequest.
     */
    private boolean mIsZoom;

    private QUpMap.Listener listener;
    /**
     * Last coordinate seen at the focus point; syncLocation compares against it to detect camera
     * moves.
     */
    private LatLng latLng;
    private RequestRunnable requestRunnable;

    /**
     * Single thread, so polls never overlap; it is shut down in onDestroy and cannot be restarted
     * afterwards.
     */
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mPingFuture;
    private MapViewExtension extension;
    private Runnable syncCameraRunnable = new Runnable() {
        @Override
        public void run() {
            syncCamera();
        }
    };

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setFocus(Point focus) {
        this.focus = focus;
        mapView.setFocus(focus);
        extension.setCenterCoordinates(focus);

        // Recording the focus coordinate now means the next poll only requests if the camera moves
        // away from it.
        latLng = mapView.getProjection().fromScreenLocation(this.focus);
    }

    @Override
    public void setGestureEnable(boolean isEnable) {
        if(mapView != null) {
            mapView.getUiSettings().setScrollGesturesEnabled(isEnable);
            mapView.getUiSettings().setZoomGesturesEnabled(isEnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the extension wraps the map view and receives its touch and zoom events
        // before settings and the initial camera are applied, and the extension is returned as the
        // root view.
        mapView = new QUpMapView(getActivity());
        mapView.onCreate(savedInstanceState);
        requestRunnable = new RequestRunnable();

        extension = new MapViewExtension(getActivity());
        extension.addView(mapView);
        extension.addTouchEventListener(this);
        extension.addZoomListener(this);
        mTencentMap = mapView.getMap();
        if (mTencentMap != null) {
            setting();
            loadLastLocation();
            mTencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if(listener != null) {
                        listener.onMapLoaded();
                    }
                }
            });
        }

        return extension;
    }

    /**
     * Moves the camera to the last stored location at zoom 15, so the map opens there before any
     * new fix arrives.
     */
    private void loadLastLocation() {
        Location location = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
        if(location != null) {
            newLatLngZoom(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public com.google.android.gms.maps.model.LatLng target() {
        // Tencent coordinates are converted to the Google LatLng type so callers stay
        // SDK-independent; the other conversions here do the same in both directions.
        LatLng latLng = mTencentMap.getMapCenter();
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public Point toScreenLocation(com.google.android.gms.maps.model.LatLng latLng) {
        return mapView.getProjection().toScreenLocation(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public com.google.android.gms.maps.model.LatLng fromScreenLocation(Point point) {
        LatLng latLng = mapView.getProjection().fromScreenLocation(point);
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public void scrollBy(float x, float y) {
        mTencentMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));

    }

    @Override
    public void zoomTo(float zoom) {
        mTencentMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void newLatLngZoom(com.google.android.gms.maps.model.LatLng latLng) {
        // Every call uses the same zoom of 15, whatever the current zoom is.
        float zoomLevel = 15;
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoomLevel));
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds) {
        // The Google southwest and northeast corners are copied into Tencent bounds in that same
        // order.
        LatLng point1 = new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        LatLng point2 = new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
        com.tencent.mapsdk.raster.model.LatLngBounds bounds = new com.tencent.mapsdk.raster.model.LatLngBounds(point1, point2);
        int padding = 100; // offset from edges of the map in pixels
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @Override
    public Object addPolyline(PolylineOptions polylineOptions) {
        com.tencent.mapsdk.raster.model.PolylineOptions lineOptions = new com.tencent.mapsdk.raster.model.PolylineOptions();
        List<LatLng> points = new ArrayList<>();
        // Points are converted one by one; an empty point list gives a line with no points.
        List<com.google.android.gms.maps.model.LatLng> latLngs = polylineOptions.getPoints();
        for (com.google.android.gms.maps.model.LatLng latLng : latLngs) {
            points.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        // Polyline colour and width are fixed here; those in polylineOptions are ignored and only
        // its points are used.
        lineOptions.color(Color.parseColor("#ff3a34"));
        lineOptions.width(5f);
        lineOptions.addAll(points);

        return mTencentMap.addPolyline(lineOptions);
    }

    @Override
    public int getMapId() {
        return R.id.mapView;
    }

    @Override
    public void clear() {
        mTencentMap.clearAllOverlays();
    }

    @Override
    public Object addMarker(QUpMarker marker) {
        com.tencent.mapsdk.raster.model.MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(marker.getLat(), marker.getLon()));

        // The icon is set only for a positive resource id, and the anchor only when both V and U
        // are positive, with getV() passed first; otherwise the SDK defaults stay.
        if (marker.getResId() > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(marker.getResId()));
        }
        if (marker.getV() > 0 && marker.getU() > 0) {
            markerOptions.anchor(marker.getV(), marker.getU());
        }
        return mTencentMap.addMarker(markerOptions);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
    }

    @Override
    public void setOnMarkerClickListener() {
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The info window opens only for markers that have a title, and every click
                // returns true.
                if(!TextUtils.isEmpty(marker.getTitle())) {
                    marker.showInfoWindow();
                }

                return true;
            }
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // shutdownNow stops any scheduled polling, so no sync runs after the view is destroyed.
        mPingExecutor.shutdownNow();
    }

    private void stopPingLocation() {
        if (mPingFuture != null) {
            // cancel(true) may interrupt a poll already running; the future is cleared so a second
            // stop does nothing.
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    private void startPingLocation() {
        // Any previous schedule is cancelled first, so only one poll schedule exists at a time.
        stopPingLocation();

        // First sync after 100 ms, then one every 5000 ms; a move found at 100 ms fires onRequest
        // at about 700 ms.
        mPingFuture = mPingExecutor.scheduleAtFixedRate(syncCameraRunnable, 100, 5000, TimeUnit.MILLISECONDS);
    }

    private void setting() {
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        mapView.getUiSettings().setScrollGesturesEnabled(true);
        mapView.getUiSettings().setScaleControlsEnabled(false);
    }

    private void syncCamera() {
        // Runs on the executor thread; a request still pending from the last poll is dropped
        // before the position is checked again.
        extension.removeCallbacks(requestRunnable);
        // A detached fragment has no activity, so the sync is skipped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncLocation();
            }
        });
    }

    private void syncLocation() {
        try {
            LatLng tmpLatLng;
            // For example, a stored focus coordinate of (22.5, 114.0) that now reads (22.5,
            // 114.01) counts as a move, schedules onRequest unless zooming, and becomes the new
            // stored value.
            if (focus != null) {
                tmpLatLng = mapView.getProjection().fromScreenLocation(focus);
            } else {
                tmpLatLng = mTencentMap.getMapCenter();
            }

            // When the camera has moved, notify the listener after a short delay unless zooming
            if (latLng == null || (tmpLatLng.getLatitude() != latLng.getLatitude() || tmpLatLng.getLongitude() != latLng.getLongitude())) {
                if (!mIsZoom) {
                    extension.postDelayed(requestRunnable, 600);
                }
                latLng = tmpLatLng;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapTouchDown() {
        // A new touch clears any leftover zoom state, pauses polling while the finger is down, and
        // tells the host that clicks are disabled.
        mIsZoom = false;
        stopPingLocation();
        if(listener != null) {
            listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent motionEvent) {
        // Dragging cancels a request that is still pending, so onRequest fires only after the map
        // settles.
        extension.removeCallbacks(requestRunnable);
    }

    @Override
    public void onMapTouchUp() {
        if(listener != null) {
            listener.onEnableClick(true);
        }
        // Polling restarts on release, so the position is checked again about 100 ms after the
        // finger lifts.
        startPingLocation();
    }

    @Override
    public void onTwoFingerTap() {
    }

    @Override
    public boolean onDoubleTap() {
        // A double tap counts as a zoom, so no request is made until the next touch down or zoom
        // end.
        mIsZoom = true;
        return true;
    }

    @Override
    public void onZoomEnd() {
        mIsZoom = false;
        mapView.getUiSettings().setScrollGesturesEnabled(true);
    }

    @Override
    public void onZoomStart() {
        mIsZoom = true;
        // Scrolling is blocked during a zoom gesture and restored in onZoomEnd.
        mapView.getUiSettings().setScrollGesturesEnabled(false);
    }

    /**
     * Posted by syncLocation and cancelled by a touch move or the next poll; it only forwards to
     * Listener.onRequest.
     */
    private class RequestRunnable implements Runnable {

        @Override
        public void run() {
            if(listener != null) {
                listener.onRequest();
            }
        }
    }
}
