// Stand-in for the Tencent map SDK's CameraUpdateFactory: the camera changes the app asks for,
// worked out against the map's current camera and view size.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Zooms by amount levels; with a focus point, the place under it stays under it.
     */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate(map -> {
            LatLng fixed = focus == null ? null : map.getProjection().fromScreenLocation(focus);
            map.setCamera(map.center, map.zoom + amount);
            if (fixed != null) {
                Point moved = map.getProjection().toScreenLocation(fixed);
                map.setCamera(map.getProjection().fromCenter(moved.x - focus.x, moved.y - focus.y), map.zoom);
            }
        });
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(map -> map.setCamera(map.getProjection().fromCenter(xPixel, yPixel), map.zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> map.setCamera(map.center, zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> map.setCamera(latLng, zoom));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding on
     * each side; the view must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            int width = map.view.getWidth();
            int height = map.view.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("The map view has not been laid out yet");
            }
            double west = Projection.worldX(bounds.getSouthwest().getLongitude());
            double east = Projection.worldX(bounds.getNortheast().getLongitude());
            if (east < west) {
                east += 1;
            }
            double north = Projection.worldY(bounds.getNortheast().getLatitude());
            double south = Projection.worldY(bounds.getSouthwest().getLatitude());
            double tile = 256 * map.view.getResources().getDisplayMetrics().density;
            double zoomX = Math.log(Math.max(1, width - 2 * padding) / ((east - west) * tile)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height - 2 * padding) / ((south - north) * tile)) / Math.log(2);
            map.setCamera(Projection.fromWorld((west + east) / 2, (north + south) / 2), (float) Math.min(zoomX, zoomY));
        });
    }
}
