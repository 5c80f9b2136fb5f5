/*
 * Mutable event holding a location, a focusDirection flag and a user id; coordinates live in a
 * lazily created array, and each getter returns 0 until its setter has run.
 */
package com.mivitra.taxi.client.feature.trip.event;

public class UpdateLocationEvent {
    /**
     * Index 0 holds longitude and index 1 latitude; null until the first setLat or setLon creates
     * it with both slots at 0.
     */
    private double[] geo;
    private boolean focusDirection;
    private String userId;

    public double getLat() {
        return geo != null ? geo[1] : 0;
    }

    public void setLat(double lat) {
        if (geo == null) {
            geo = new double[2];
        }
        this.geo[1] = lat;
    }

    public double getLon() {
        return geo != null ? geo[0] : 0;
    }

    public void setLon(double lon) {
        if (geo == null) {
            geo = new double[2];
        }
        this.geo[0] = lon;
    }

    public boolean isFocusDirection() {
        return focusDirection;
    }

    public void setFocusDirection(boolean focusDirection) {
        this.focusDirection = focusDirection;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
