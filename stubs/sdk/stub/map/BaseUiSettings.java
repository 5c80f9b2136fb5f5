// Shared part of the map stand-ins' UiSettings (Google's and Tencent's): the gesture switches both
// have; the stand-in map view pans on drag only while scroll gestures are on.
package stub.map;

public abstract class BaseUiSettings {
    boolean scrollGesturesEnabled = true;
    protected boolean zoomGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
