/*
 * A Tencent map view that handles double-tap and pinch zooming itself, so that zooming stays
 * centred on a chosen screen point. Every touch event goes first to a scale detector and then to a
 * gesture detector. A double tap animates a one-level zoom at `focus`. A pinch turns the change in
 * horizontal finger span into zoom steps. While a pinch is running, or when the gesture detector
 * consumes an event, the event is not passed on to the map's own handling. Each constructor calls
 * `init`, so the detectors and `map` are ready before any touch arrives.
 */
package com.mivitra.taxi.library.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class QUpMapView extends MapView {

    /**
     * Screen point used as the zoom pivot by both gestures; it stays null until `setFocus` is
     * called.
     */
    private Point focus;
    private TencentMap map;
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * True from `onScaleBegin` until `onScaleEnd`. `dispatchTouchEvent` reads it to keep pinch
     * events away from the base map view.
     */
    private boolean mIsScale;

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            map.animateCamera(CameraUpdateFactory.zoomBy(1, focus));
            return true;
        }

    };

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Horizontal finger distance seen at the previous scale callback, so each zoom step is
        // relative to the step before it.
        private float lastSpanX;

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            mIsScale = true;
            lastSpanX = getCurrentSpanX(scaleGestureDetector);
            return true;
        }

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float spanX = getCurrentSpanX(scaleGestureDetector);
            // The span ratio is turned into zoom levels. For example, a span going from 200 to 220
            // px gives scale 1.1 and zoomBy(0.2), and going from 200 to 180 px gives zoomBy(-0.2).
            // A zero last span gives scale 1, which means no zoom, and this avoids dividing by
            // zero.
            float scale = lastSpanX > 0 ? spanX / lastSpanX : 1;
            map.moveCamera(CameraUpdateFactory.zoomBy((scale - 1) * 2, focus));
            // Storing the new span makes the next callback measure only the extra movement, so the
            // small steps add up to the whole pinch.
            lastSpanX = spanX;
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsScale = false;
            super.onScaleEnd(detector);
        }
    };

    public void setFocus(Point focus) {
        this.focus = focus;
    }

    public QUpMapView(Context context) {
        super(context);
        init(context);
    }

    public QUpMapView(Context context, int mapOption) {
        super(context, mapOption);
        init(context);
    }

    public QUpMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        map = getMap();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The scale detector is fed every event, including ones that end up consumed, so it keeps
        // tracking all pointers throughout the gesture.
        mScaleGestureDetector.onTouchEvent(event);
        // If the gesture detector consumed the event (a double tap) or a pinch is in progress, the
        // event is swallowed, so the map does not also pan or zoom by itself.
        boolean intercept = mGestureDetector.onTouchEvent(event) || mIsScale;
        return intercept || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getCurrentSpanX(ScaleGestureDetector scaleGestureDetector) {
        // `getCurrentSpanX` exists only from Honeycomb onward. Older versions fall back to the
        // total span between the fingers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? scaleGestureDetector.getCurrentSpanX() : scaleGestureDetector.getCurrentSpan();
    }
}
