// Shared part of the map stand-ins' PolylineOptions (Google's and Tencent's): the points, colour
// and width of a line. L is the SDK's LatLng, O the options class itself.
package stub.map;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePolylineOptions<L, O extends BasePolylineOptions<L, O>> {
    protected final List<L> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10;

    public O addAll(Iterable<L> points) {
        for (L point : points) {
            this.points.add(point);
        }
        return self();
    }

    public O color(int color) {
        this.color = color;
        return self();
    }

    public O width(float width) {
        this.width = width;
        return self();
    }

    @SuppressWarnings("unchecked")
    private O self() {
        return (O) this;
    }
}
