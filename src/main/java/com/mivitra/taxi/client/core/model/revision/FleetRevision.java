/*
 * Holds one fleet's revision counters, one int for each data group (fleet info, flat fare, fleet
 * fare, location fare, normal fare and vehicle type), keyed by fleetId.
 * RVSSetting.isFleetInfoChanged pairs entries by fleetId and compares these six counters.
 */
package com.mivitra.taxi.client.core.model.revision;

public class FleetRevision {
    /**
     * This is the key that RVSSetting uses to pair old and new entries. It must be non-null there,
     * because equals is called on it.
     */
    private String fleetId;
    /**
     * This and the following counters are plain ints, not the model objects of the same names.
     */
    private int fleetInfo;
    private int fareFlat;
    private int fleetFare;
    private int fareLocation;
    private int fareNormal;
    private int vehicleType;

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }
}
