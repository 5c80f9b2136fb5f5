/*
 * Holds the position, icon resource and anchor values for a map marker, plus a generic handle to
 * the live marker, which may be a Google Maps `Marker` or a Tencent raster `Marker`. A `Builder`
 * fills in the values, a map implementation reads the getters to create the real marker, and the
 * caller can store the result with `setObject`. After that, the title, icon, position and removal
 * calls are forwarded to whichever SDK type `object` is, found with `instanceof` checks. When
 * `object` is null or of another type, those calls do nothing, except that `setPosition` still
 * updates the stored coordinates.
 */
package com.mivitra.taxi.library.map;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class QUpMarker<T> {

    /**
     * Live marker handle. Every forwarding method ignores it when it is null or is neither SDK
     * marker type.
     */
    private T object;
    private double lat;
    private double lon;
    private int resId;
    /**
     * Anchor values are read back through `getV`/`getU`. `QUpSupportMapFragment.addMarker` applies
     * them only when both are greater than zero.
     */
    private float anchorV;
    private float anchorU;

    private QUpMarker(T object, double lat, double lon, int resId, float anchorV, float anchorU) {
        this.object = object;
        this.lat = lat;
        this.lon = lon;
        this.resId = resId;
        this.anchorV = anchorV;
        this.anchorU = anchorU;
    }

    /**
     * Any field left unset defaults to 0, or to null for `object`. `build` copies the current
     * values, so one builder can produce several markers.
     */
    public static class Builder<T> {
        private T object;
        private double lat;
        private double lon;
        private int resId;
        private float anchorV;
        private float anchorU;

        public Builder() {

        }

        /**
         * Sets the value that `getV` later returns.
         */
        public Builder<T> v(float anchorV) {
            this.anchorV = anchorV;
            return this;
        }

        public Builder<T> object(T object) {
            this.object = object;
            return this;
        }

        public Builder<T> lat(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            this.lon = lon;
            return this;
        }

        public Builder<T> resId(int resId) {
            this.resId = resId;
            return this;
        }

        /**
         * Sets the value that `getU` later returns.
         */
        public Builder<T> u(float anchorU) {
            this.anchorU = anchorU;
            return this;
        }

        /**
         * Creates an immutable snapshot of the builder fields. Later builder calls do not affect
         * markers already built.
         */
        public QUpMarker<T> build() {
            return new QUpMarker<>(object, lat, lon, resId, anchorV, anchorU);
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getResId() {
        return resId;
    }

    public float getV() {
        return anchorV;
    }

    public float getU() {
        return anchorU;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    /**
     * A null or empty title also hides the info window, so a blank bubble is not left open on the
     * marker.
     */
    public void setTitle(String title) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker)object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((Marker)object).hideInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker)object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((com.tencent.mapsdk.raster.model.Marker)object).hideInfoWindow();
                }
            }
        }
    }

    /**
     * The window is shown only when the marker has a non-empty title. `TextUtils.isEmpty` treats
     * null as empty, which matches the rule used in `setTitle`.
     */
    public void showInfoWindow() {
        if (object != null) {
            if (object instanceof Marker) {
                if (!TextUtils.isEmpty(((Marker)object).getTitle())) {
                    ((Marker)object).showInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                if (!TextUtils.isEmpty(((com.tencent.mapsdk.raster.model.Marker)object).getTitle())) {
                    ((com.tencent.mapsdk.raster.model.Marker)object).showInfoWindow();
                }
            }
        }
    }

    /**
     * Wraps the bitmap in the descriptor factory of whichever SDK owns the live marker.
     */
    public void setIcon(Bitmap icon) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker)object).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker)object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(icon));
            }
        }
    }

    /**
     * Same as the bitmap variant, but takes a drawable resource id.
     */
    public void setIcon(int icon) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker)object).setIcon(BitmapDescriptorFactory.fromResource(icon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker)object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromResource(icon));
            }
        }
    }

    /**
     * The stored coordinates are updated before forwarding, so `getLat`/`getLon` reflect the
     * latest position even when no live marker is attached.
     */
    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setPosition(new LatLng(lat, lon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object)
                        .setPosition(new com.tencent.mapsdk.raster.model.LatLng(lat, lon));
            }
        }
    }

    /**
     * Removes the live marker from its map but keeps the `object` reference, so later calls still
     * reach the removed marker.
     */
    public void remove() {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).remove();
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).remove();
            }
        }
    }
}
