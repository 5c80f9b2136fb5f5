// Stand-in for the Tencent map SDK's Projection: converts between screen pixels of the map view
// and LatLng for the camera it was taken from, on a Web Mercator world 256 dp wide at zoom 0.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height, float density) {
        this.worldSize = 256 * density * Math.pow(2, zoom);
        this.centerX = worldX(center.getLongitude()) * worldSize;
        this.centerY = worldY(center.getLatitude()) * worldSize;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.getLongitude()) * worldSize - centerX + width / 2.0),
                (int) Math.round(worldY(location.getLatitude()) * worldSize - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromCenter(point.x - width / 2.0, point.y - height / 2.0);
    }

    /**
     * The place dx, dy pixels away from the middle of the view.
     */
    LatLng fromCenter(double dx, double dy) {
        return fromWorld((centerX + dx) / worldSize, (centerY + dy) / worldSize);
    }

    /** Longitude as a fraction of the world's width, 0 at 180° W. */
    static double worldX(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double longitude = ((x * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }
}
