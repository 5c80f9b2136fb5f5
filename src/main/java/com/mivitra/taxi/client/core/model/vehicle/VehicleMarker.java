/*
 * Wraps one map marker, either a Google Maps Marker or a Tencent map SDK Marker held as Object,
 * and drives its icon, heading and movement. setUrl loads an icon bitmap with Picasso and applies
 * it to whichever marker type is present. animate turns the marker toward the new point and then
 * slides it there, both through reflective ObjectAnimators on the marker's rotation and position
 * properties. It keeps the running AnimatorSet so that a newer move cancels an older one. rotation
 * sets only the heading, at once, and instances compare and hash by userId alone.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.taxi.library.map.MathUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class VehicleMarker {
    private String mUrl;
    private Object marker;
    private String userId;

    /**
     * Keeps each pending Picasso Target strongly reachable until its callback runs, since Picasso
     * holds targets only weakly and an unreferenced one could be collected before the bitmap
     * arrives.
     */
    private Set<Target> targets = new HashSet<>();

    /**
     * The move started last by startAnimate; rotation() runs its own set and leaves this field
     * alone.
     */
    private AnimatorSet mAnimatorSet;

    public VehicleMarker(Object marker) {
        this.marker = marker;
    }

    public VehicleMarker(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    /**
     * Skips a null, empty or unchanged URL. mUrl is recorded before the load finishes, so after a
     * failed load the same URL is not requested again until a different one has been set in
     * between.
     */
    public synchronized void setUrl(final String url, final Picasso mPicasso) {
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)){
            mUrl = url;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    makeFinalIcon(bitmap);
                    if (!targets.isEmpty()){
                        targets.remove(this);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (!targets.isEmpty()){
                        targets.remove(this);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Picasso calls this only when it has to load, so a bitmap served straight
                    // from memory arrives without it, and the removes above then find nothing to
                    // remove.
                    targets.add(this);
                }
            };
            mPicasso.load(url).noFade().into(target);
        }

    }

    /**
     * A marker of neither type is left as it is. Exceptions from building or setting the icon are
     * swallowed, so a failed update keeps the previous icon.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap){
        try {
            if (marker instanceof Marker){
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                ((Marker) marker).setIcon(icon);
            } else if (marker instanceof com.tencent.mapsdk.raster.model.Marker){
                com.tencent.mapsdk.raster.model.BitmapDescriptor icon = com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.tencent.mapsdk.raster.model.Marker) marker).setIcon(icon);
            }
        } catch (Exception ex){

        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by userId only; markers built without a userId are equal to each other.
        return o instanceof VehicleMarker && TextUtils.equals(userId, ((VehicleMarker) o).getUserId());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null userId, matching equals, where all markers without a userId compare
        // equal.
        return userId != null ? userId.hashCode() : 0;
    }

    public void animate(JsonArray toLocation) {
        // The array is in [longitude, latitude] order. For example, [106.7, 10.8] gives
        // LatLng(10.8, 106.7).
        LatLng toLatLng = new LatLng(toLocation.get(1).getAsDouble(), toLocation.get(0).getAsDouble());
        animate(toLatLng);
    }

    /**
     * A marker that is not a Google Maps Marker is cast to the Tencent Marker type. When start and
     * target are the same point, no animator is built and the marker neither turns nor moves.
     */
    public void animate(final LatLng toLatLng){
        if (marker instanceof Marker) {
            LatLng startLatLng = ((Marker) marker).getPosition();
            Location sLoc = new Location("GPS");
            sLoc.setLatitude(startLatLng.latitude);
            sLoc.setLongitude(startLatLng.longitude);
            Location tLoc = new Location("GPS");
            tLoc.setLatitude(toLatLng.latitude);
            tLoc.setLongitude(toLatLng.longitude);
            ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
            if (rotationAnimator != null) {
                TypeEvaluator<LatLng> evaluator = new TypeEvaluator<LatLng>() {
                    @Override
                    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                        return linear(fraction, startValue, endValue);
                    }
                };
                startAnimate(toLatLng, rotationAnimator, evaluator);
            }
        } else {
            com.tencent.mapsdk.raster.model.LatLng startLatLng = ((com.tencent.mapsdk.raster.model.Marker) marker).getPosition();
            final com.tencent.mapsdk.raster.model.LatLng endLatLng = new com.tencent.mapsdk.raster.model.LatLng(toLatLng.latitude, toLatLng.longitude);
            Location sLoc = new Location("GPS");
            sLoc.setLatitude(startLatLng.getLatitude());
            sLoc.setLongitude(startLatLng.getLongitude());
            Location tLoc = new Location("GPS");
            tLoc.setLatitude(endLatLng.getLatitude());
            tLoc.setLongitude(endLatLng.getLongitude());
            ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
            if (rotationAnimator != null) {
                TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> evaluator = new TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng>() {
                    @Override
                    public com.tencent.mapsdk.raster.model.LatLng evaluate(float fraction, com.tencent.mapsdk.raster.model.LatLng startValue, com.tencent.mapsdk.raster.model.LatLng endValue) {
                        return linear(fraction, startValue, endValue);
                    }
                };
                startAnimate(endLatLng, rotationAnimator, evaluator);
            }
        }
    }

    private void startAnimate (Object object, ObjectAnimator rotationAnimator, TypeEvaluator evaluator){
        // Given a single value, ObjectAnimator reads the start from the marker's getPosition and
        // writes each frame through setPosition, interpolated by the given evaluator.
        final ObjectAnimator positionAnimator = ObjectAnimator.ofObject(marker, "position", evaluator, object);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        localAnimatorSet.setDuration(1000L);
        localAnimatorSet.setInterpolator(new LinearInterpolator());
        // setDuration on the set gives each child 1000 ms, and before() chains them, so the turn
        // takes one second and the slide a further second.
        localAnimatorSet.play(rotationAnimator).before(positionAnimator);
        // Cancelling the older set first keeps two moves from writing position and rotation at the
        // same time.
        if ((this.mAnimatorSet != null) && (this.mAnimatorSet.isRunning())) {
            Log.e("sss", "onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
            this.mAnimatorSet.cancel();
        }
        this.mAnimatorSet = localAnimatorSet;
        this.mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location sLoc, Location tLoc) {
        float bearing;
        ObjectAnimator animator = null;
        if (sLoc.getLatitude() != tLoc.getLatitude()
                || sLoc.getLongitude() != tLoc.getLongitude()){
            bearing = sLoc.bearingTo(tLoc);

            float rotation;
            if (marker instanceof Marker){
                rotation = ((Marker) marker).getRotation();
            }else {
                rotation = ((com.tencent.mapsdk.raster.model.Marker) marker).getRotation();
            }


            float rotationRadians = MathUtils.degreesToRadians(rotation);
            float bearingRadians = MathUtils.degreesToRadians(bearing);


            float normRotation = MathUtils.normalizeRadians(rotationRadians);
            float normBearing = MathUtils.normalizeRadians(bearingRadians);

            // Take the shorter way around the circle
            if (normBearing > normRotation && normBearing - normRotation > Math.PI) {
                // Suppose the normalized rotation is 10° and the bearing 350°. The gap exceeds π,
                // so the bearing becomes -10° and the marker turns 20° back instead of 340°
                // forward.
                normBearing -= 2 * Math.PI;
            } else if (normBearing < normRotation && normRotation - normBearing > Math.PI) {
                // The mirror case: rotation 350° and bearing 10° drop the rotation to -10°, giving
                // a 20° forward turn.
                normRotation -= 2 * Math.PI;
            }

            float rotationDegrees = MathUtils.radiansToDegrees(normRotation);
            float bearingDegrees = MathUtils.radiansToDegrees(normBearing);

            animator = ObjectAnimator.ofFloat(marker, "rotation", rotationDegrees, bearingDegrees);
        }
        return animator;
    }

    /**
     * Turns the marker at once, with zero duration, toward the bearing from fLocation to
     * tLocation, reading both arrays as [longitude, latitude]. It does not cancel a move running
     * in mAnimatorSet.
     */
    public void rotation(JsonArray fLocation, JsonArray tLocation){
        LatLng foLatLng = new LatLng(fLocation.get(1).getAsDouble(), fLocation.get(0).getAsDouble());
        LatLng toLatLng = new LatLng(tLocation.get(1).getAsDouble(), tLocation.get(0).getAsDouble());
        Location sLoc = new Location("GPS");
        sLoc.setLatitude(foLatLng.latitude);
        sLoc.setLongitude(foLatLng.longitude);
        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toLatLng.latitude);
        tLoc.setLongitude(toLatLng.longitude);
        ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
        if (rotationAnimator != null) {
            AnimatorSet localAnimatorSet = new AnimatorSet();
            localAnimatorSet.setDuration(0L);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotationAnimator);
            localAnimatorSet.start();
        }
    }


    /**
     * Interpolates latitude and longitude separately. For example, fraction 0.5 from (10, 20) to
     * (12, 24) gives (11, 22).
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue){
        return new LatLng(startValue.latitude + (endValue.latitude - startValue.latitude) * fraction, (startValue.longitude + (endValue.longitude - startValue.longitude) * fraction));
    }

    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction, com.tencent.mapsdk.raster.model.LatLng startValue, com.tencent.mapsdk.raster.model.LatLng endValue){
        return new com.tencent.mapsdk.raster.model.LatLng(startValue.getLatitude() + (endValue.getLatitude() - startValue.getLatitude()) * fraction, (startValue.getLongitude() + (endValue.getLongitude() - startValue.getLongitude()) * fraction));
    }
}
