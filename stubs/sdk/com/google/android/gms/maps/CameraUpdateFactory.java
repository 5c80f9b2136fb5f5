// Stand-in for Google Play services' CameraUpdateFactory: the camera changes the app asks for,
// worked out against the map's current camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(map -> map.setCamera(map.getProjection().fromCenter(xPixel, yPixel), map.zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> map.setCamera(map.target, zoom));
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
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double tile = 256 * map.view.getResources().getDisplayMetrics().density;
            double zoomX = Math.log(Math.max(1, width - 2 * padding) / ((east - west) * tile)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height - 2 * padding) / ((south - north) * tile)) / Math.log(2);
            map.setCamera(Projection.fromWorld((west + east) / 2, (north + south) / 2), (float) Math.min(zoomX, zoomY));
        });
    }
}
