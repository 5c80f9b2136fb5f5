// Stand-in for the Tencent map SDK's CameraUpdateFactory: the camera changes the app asks for,
// worked out against the map's current camera and view size (in stub.map.CameraChange).
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

import stub.map.CameraChange;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(CameraChange.zoomBy(amount, focus));
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(CameraChange.scrollBy(xPixel, yPixel));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraChange.zoomTo(zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraChange.newLatLngZoom(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraChange.newLatLngBounds(bounds.getSouthwest(), bounds.getNortheast(), padding));
    }
}
