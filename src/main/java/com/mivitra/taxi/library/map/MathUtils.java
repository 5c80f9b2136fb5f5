package com.mivitra.taxi.library.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MathUtils {


    public static float degreesToRadians(float degrees) {
        return (float) (degrees * Math.PI) / 180;
    }

    public static float radiansToDegrees(float radians) {
        return (float) ((radians * 180) / Math.PI);
    }

    /**
     * Values outside 0..2π are wrapped into it; for example -1 becomes about 5.28.
     */
    public static float normalizeRadians(float rotation) {
        if (rotation < 0 || rotation > 2*Math.PI)
            return (float) ((rotation % (2*Math.PI) + 2*Math.PI) % (2*Math.PI));
        return rotation;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Tests the point against the polygon read from the asset file; a null point is always
     * outside.
     */
    public static boolean contains(Context context, LatLng location) {
        if (location == null) {
            return false;
        }
        BufferedReader reader = null;
        ArrayList<LatLng> polyLoc = new ArrayList<>();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("china_polygon.txt"), "UTF-8"));
            String line;
            // Each line holds one vertex as "latitude,longitude".
            while ((line = reader.readLine()) != null) {
                String[] data = line.split(",");
                // A line without a comma throws an unchecked exception here and is not caught.
                polyLoc.add(new LatLng(Double.parseDouble(data[0]), Double.parseDouble(data[1])));
            }
        } catch (IOException e) {
            // Test against whatever vertices were read.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return isPointInPolygon(location, polyLoc);
    }

    // Whether a ray cast from the tap towards increasing longitude crosses the edge A-B.
    private static boolean lineIntersect(LatLng tap, LatLng vertA, LatLng vertB) {
        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        // Edges entirely above, below or west of the point cannot meet the eastward ray.
        if ((aY > pY && bY > pY) || (aY < pY && bY < pY) || (aX < pX && bX < pX)) {
            return false;
        }
        // An edge of constant longitude meets the ray where it lies east of the point.
        if (aX == bX) {
            return aX > pX;
        }
        // Longitude of the edge at the point's latitude is found from the line y = m·x + bee.
        double m = (aY - bY) / (aX - bX);
        double bee = -aX * m + aY;
        double x = (pY - bee) / m;
        return x > pX;
    }

    // Ray casting: an odd number of crossed edges means the point is inside.
    private static boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> vertices) {
        int intersectCount = 0;
        // Only consecutive pairs are tested, so the polygon closes only if the file repeats the
        // first vertex at the end; fewer than two vertices give zero crossings and "outside".
        for (int j = 0; j < vertices.size() - 1; j++) {
            if (lineIntersect(tap, vertices.get(j), vertices.get(j + 1))) {
                intersectCount++;
            }
        }
        return intersectCount % 2 == 1;
    }

}
