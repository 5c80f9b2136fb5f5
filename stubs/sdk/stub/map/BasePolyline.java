// Shared part of the map stand-ins' Polyline (Google's and Tencent's): a line held in the map's
// memory until removed. L is the SDK's LatLng.
package stub.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BasePolyline<L> {
    private final Collection<?> map;
    private final List<L> points;
    private final int color;
    private final float width;

    protected BasePolyline(BasePolylineOptions<L, ?> options, Collection<?> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public void remove() {
        map.remove(this);
    }
}
