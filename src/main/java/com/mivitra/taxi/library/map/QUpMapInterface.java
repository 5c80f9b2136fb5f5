/*
 * Map operations that QUpMap forwards to whichever fragment it installs; coordinates use the
 * Google types, so each implementation converts them to its own SDK. QUpMap casts implementations
 * to Fragment.
 */
package com.mivitra.taxi.library.map;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

interface QUpMapInterface {
    void setListener(QUpMap.Listener listener);
    void setFocus(Point focus);
    void setGestureEnable(boolean isEnable);
    LatLng target();
    Point toScreenLocation(LatLng latLng);
    LatLng fromScreenLocation(Point point);
    void scrollBy(float x, float y);
    void zoomTo(float zoom);
    void newLatLngZoom(LatLng latLng);
    void newLatLngBounds(LatLngBounds latLngBounds);
    /**
     * addPolyline and addMarker return the SDK's own overlay object, typed as Object.
     */
    Object addPolyline(PolylineOptions polylineOptions);
    int getMapId();
    void clear();
    Object addMarker(QUpMarker marker);
    void setMyLocationEnabled(boolean enabled);
    void setOnMarkerClickListener();
    void setRotateGesturesEnabled(boolean rotateGesturesEnabled);
}
