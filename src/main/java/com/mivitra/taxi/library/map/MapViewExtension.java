package com.mivitra.taxi.library.map;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a map view to watch its touches: the touch listeners hear down, move and up, and the zoom
 * listeners hear double taps, two-finger taps and the start and end of a pinch. Every event still
 * reaches the wrapped map. Once a centre is set, multi-touch events are shifted so the fingers'
 * focal point sits on it, so a pinch zooms around the centre instead of between the fingers.
 */
public class MapViewExtension extends FrameLayout {

    public interface Listener {
        void onTwoFingerTap();
        /**
         * The return value is handed back to the gesture detector only; the map still gets the
         * tap.
         */
        boolean onDoubleTap();
        void onZoomEnd();
        void onZoomStart();
    }

    private final List<MapTouchEventListener> mTouchListeners = new ArrayList<>();
    private final List<Listener> mZoomListeners = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private Point mCenter;
    private long mSecondPointerDownTime;
    private boolean mIsScaling;

    public MapViewExtension(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean handled = false;
                for (Listener listener : mZoomListeners) {
                    handled |= listener.onDoubleTap();
                }
                return handled;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mIsScaling = true;
                for (Listener listener : mZoomListeners) {
                    listener.onZoomStart();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mIsScaling = false;
                for (Listener listener : mZoomListeners) {
                    listener.onZoomEnd();
                }
            }
        });
    }

    public void addTouchEventListener(MapTouchEventListener listener) {
        mTouchListeners.add(listener);
    }

    public void addZoomListener(Listener listener) {
        mZoomListeners.add(listener);
    }

    /**
     * Screen point, in this view's coordinates, that pinches are anchored on.
     */
    public void setCenterCoordinates(Point center) {
        mCenter = center;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (MapTouchEventListener listener : mTouchListeners) {
                    listener.onMapTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (MapTouchEventListener listener : mTouchListeners) {
                    listener.onMapTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (MapTouchEventListener listener : mTouchListeners) {
                    listener.onMapTouchUp();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mSecondPointerDownTime = event.getPointerCount() == 2 ? event.getEventTime() : 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Two fingers put down and lifted within the tap timeout, without a pinch between.
                if (mSecondPointerDownTime != 0 && !mIsScaling
                        && event.getEventTime() - mSecondPointerDownTime < ViewConfiguration.getTapTimeout()) {
                    for (Listener listener : mZoomListeners) {
                        listener.onTwoFingerTap();
                    }
                }
                mSecondPointerDownTime = 0;
                break;
        }
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);

        if (mCenter == null || event.getPointerCount() < 2) {
            return super.dispatchTouchEvent(event);
        }
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        MotionEvent shifted = MotionEvent.obtain(event);
        shifted.offsetLocation(mCenter.x - sumX / event.getPointerCount(), mCenter.y - sumY / event.getPointerCount());
        boolean handled = super.dispatchTouchEvent(shifted);
        shifted.recycle();
        return handled;
    }
}
