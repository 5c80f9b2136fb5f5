/*
 * Callbacks for a map's touch move, release and press events.
 */
package com.mivitra.taxi.library.map;

import android.view.MotionEvent;

public interface MapTouchEventListener {
    void onMapTouchMove(MotionEvent event);
    void onMapTouchUp();
    void onMapTouchDown();
}
