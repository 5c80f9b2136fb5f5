package com.mivitra.taxi.client.core.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DirectionUtils {
    /**
     * Decodes an encoded overview polyline from a directions reply into its points. Each value is
     * a zig-zag signed delta from the previous point in 1e-5 degrees, written in 5-bit chunks
     * offset by 63, with 0x20 set on every chunk but the last; latitude comes before longitude.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0, result = 0, chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
