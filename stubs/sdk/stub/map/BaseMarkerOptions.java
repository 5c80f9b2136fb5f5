// Shared part of the map stand-ins' MarkerOptions (Google's and Tencent's): what a new marker
// starts with. L is the SDK's LatLng, B its BitmapDescriptor, O the options class itself.
package stub.map;

public abstract class BaseMarkerOptions<L, B, O extends BaseMarkerOptions<L, B, O>> {
    L position;
    B icon;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public O position(L position) {
        this.position = position;
        return self();
    }

    public O icon(B icon) {
        this.icon = icon;
        return self();
    }

    public O anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return self();
    }

    @SuppressWarnings("unchecked")
    private O self() {
        return (O) this;
    }
}
