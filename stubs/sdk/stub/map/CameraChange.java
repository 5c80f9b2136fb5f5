// Shared part of the map stand-ins' CameraUpdate and CameraUpdateFactory (Google's and Tencent's):
// the camera changes the app asks for, worked out against the map's current camera and view size.
package stub.map;

import android.graphics.Point;

public interface CameraChange<L> {
    void applyTo(BaseMap<L, ?, ?> map);

    /**
     * Zooms by amount levels; with a focus point, the place under it stays under it.
     */
    static <L> CameraChange<L> zoomBy(float amount, Point focus) {
        return map -> {
            L fixed = focus == null ? null : map.projection().fromScreenLocation(focus);
            map.setCamera(map.target, map.zoom + amount);
            if (fixed != null) {
                Point moved = map.projection().toScreenLocation(fixed);
                map.setCamera(map.projection().fromCenter(moved.x - focus.x, moved.y - focus.y), map.zoom);
            }
        };
    }

    static <L> CameraChange<L> scrollBy(float xPixel, float yPixel) {
        return map -> map.setCamera(map.projection().fromCenter(xPixel, yPixel), map.zoom);
    }

    static <L> CameraChange<L> zoomTo(float zoom) {
        return map -> map.setCamera(map.target, zoom);
    }

    static <L> CameraChange<L> newLatLngZoom(L latLng, float zoom) {
        return map -> map.setCamera(latLng, zoom);
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding on
     * each side; the view must have been laid out.
     */
    static <L> CameraChange<L> newLatLngBounds(L southwest, L northeast, int padding) {
        return map -> {
            int width = map.view.getWidth();
            int height = map.view.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("The map view has not been laid out yet");
            }
            double west = BaseProjection.worldX(map, southwest);
            double east = BaseProjection.worldX(map, northeast);
            if (east < west) {
                east += 1;
            }
            double north = BaseProjection.worldY(map, northeast);
            double south = BaseProjection.worldY(map, southwest);
            double tile = 256 * map.view.getResources().getDisplayMetrics().density;
            double zoomX = Math.log(Math.max(1, width - 2 * padding) / ((east - west) * tile)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height - 2 * padding) / ((south - north) * tile)) / Math.log(2);
            map.setCamera(BaseProjection.fromWorld(map, (west + east) / 2, (north + south) / 2), (float) Math.min(zoomX, zoomY));
        };
    }
}
