// Shared part of the map stand-ins' Marker (Google's and Tencent's): a marker held in the map's
// memory; its position, title, icon, rotation and info window state can be changed and read back,
// and remove() takes it off the map. L is the SDK's LatLng, B its BitmapDescriptor.
package stub.map;

import java.util.Collection;

public abstract class BaseMarker<L, B> {
    private final Collection<?> map;
    private L position;
    private B icon;
    private String title;
    private float rotation;
    private boolean infoWindowShown;

    protected BaseMarker(BaseMarkerOptions<L, B, ?> options, Collection<?> map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public L getPosition() {
        return position;
    }

    public void setPosition(L position) {
        this.position = position;
    }

    public void setIcon(B icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
