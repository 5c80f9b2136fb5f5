// Shared part of the map stand-ins' Projection (Google's and Tencent's): converts between screen
// pixels of the map view and LatLng for the camera it was taken from, on a Web Mercator world
// 256 dp wide at zoom 0.
package stub.map;

import android.graphics.Point;

public class BaseProjection<L> {
    private final BaseMap<L, ?, ?> map;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    protected BaseProjection(BaseMap<L, ?, ?> map) {
        this.map = map;
        this.worldSize = 256 * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
        this.centerX = worldX(map, map.target) * worldSize;
        this.centerY = worldY(map, map.target) * worldSize;
        this.width = map.view.getWidth();
        this.height = map.view.getHeight();
    }

    public Point toScreenLocation(L location) {
        return new Point((int) Math.round(worldX(map, location) * worldSize - centerX + width / 2.0),
                (int) Math.round(worldY(map, location) * worldSize - centerY + height / 2.0));
    }

    public L fromScreenLocation(Point point) {
        return fromCenter(point.x - width / 2.0, point.y - height / 2.0);
    }

    /**
     * The place dx, dy pixels away from the middle of the view.
     */
    L fromCenter(double dx, double dy) {
        return fromWorld(map, (centerX + dx) / worldSize, (centerY + dy) / worldSize);
    }

    /** Longitude as a fraction of the world's width, 0 at 180° W. */
    static <L> double worldX(BaseMap<L, ?, ?> map, L location) {
        return map.longitude.applyAsDouble(location) / 360 + 0.5;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static <L> double worldY(BaseMap<L, ?, ?> map, L location) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(map.latitude.applyAsDouble(location)))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static <L> L fromWorld(BaseMap<L, ?, ?> map, double x, double y) {
        double longitude = ((x * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return map.latLng.apply(latitude, longitude);
    }
}
