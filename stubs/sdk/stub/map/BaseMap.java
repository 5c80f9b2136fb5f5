// Shared part of the map stand-ins (Google's GoogleMap, Tencent's TencentMap): keeps the camera
// (target and zoom), markers and polylines in memory over a plain view that draws no tiles. Dragging the view
// pans the camera and tapping near a marker reports it to the marker click listener. L is the
// SDK's LatLng, made and read through the functions each map passes in.
package stub.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.ToDoubleFunction;

public abstract class BaseMap<L, M extends BaseMarker<L, ?>, U extends BaseUiSettings> {
    protected final View view;
    protected final U uiSettings;
    protected final List<M> markers = new ArrayList<>();
    protected final List<Object> polylines = new ArrayList<>();
    protected L target;
    protected float zoom;
    final BiFunction<Double, Double, L> latLng;
    final ToDoubleFunction<L> latitude;
    final ToDoubleFunction<L> longitude;
    private final float minZoom;
    private final float maxZoom;
    private OnMarkerClick<M> onMarkerClickListener;
    private float lastX;
    private float lastY;
    private boolean dragged;

    protected BaseMap(View view, U uiSettings, float minZoom, float maxZoom, BiFunction<Double, Double, L> latLng,
            ToDoubleFunction<L> latitude, ToDoubleFunction<L> longitude) {
        this.view = view;
        this.uiSettings = uiSettings;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.latLng = latLng;
        this.latitude = latitude;
        this.longitude = longitude;
        target = latLng.apply(0.0, 0.0);
        zoom = minZoom;
        view.setOnTouchListener((v, event) -> onTouchEvent(event));
    }

    void setCamera(L target, float zoom) {
        this.target = target;
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    BaseProjection<L> projection() {
        return new BaseProjection<>(this);
    }

    /**
     * Keeps a marker or line the map has made in the list it was made with, until it is removed.
     */
    protected static <T> T keep(List<? super T> overlays, T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    protected void clearOverlays() {
        markers.clear();
        polylines.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClick<M> listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Touch handling of the map view: a drag moves the camera with the finger, a tap picks the
     * nearest marker within 24 dp.
     */
    private boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return true;
                }
                dragged = true;
                if (uiSettings.scrollGesturesEnabled) {
                    CameraChange.<L>scrollBy(dx, dy).applyTo(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged && onMarkerClickListener != null) {
                    M marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private M markerAt(float x, float y) {
        BaseProjection<L> projection = projection();
        double best = 24 * view.getResources().getDisplayMetrics().density;
        M found = null;
        for (M marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= best) {
                best = distance;
                found = marker;
            }
        }
        return found;
    }

    public interface OnMarkerClick<M> {
        boolean onMarkerClick(M marker);
    }
}
