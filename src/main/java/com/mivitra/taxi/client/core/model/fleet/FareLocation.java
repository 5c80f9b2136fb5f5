/*
 * Holds one location-based fare: a name, a route, an amount, an origin and destination zip code,
 * and the id of a linked flat fare. isBelongFlatFare is the only logic, matching a trip's zip pair
 * against the stored codes.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * Manage location fare information
 * Route information
 */
public class FareLocation {
    /**
     * _id and Id are separate fields with separate accessors; the two-argument constructor fills
     * only Id and nameFare.
     */
    private String _id;
    private String Id;
    private String nameFare;
    private String routes;
    private double fare;
    private String fromZipCode;
    private String toZipCode;
    private String fareFlatId;

    public FareLocation(String id, String nameFare){
        this.Id = id;
        this.nameFare = nameFare;
    }

    public FareLocation(){}

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNameFare() {
        return nameFare;
    }

    public void setNameFare(String nameFare) {
        this.nameFare = nameFare;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public String getFareFlatId() {
        return fareFlatId;
    }

    public void setFareFlatId(String fareFlatId) {
        this.fareFlatId = fareFlatId;
    }

    public String getFromZipCode() {
        return fromZipCode;
    }

    public void setFromZipCode(String fromZipCode) {
        this.fromZipCode = fromZipCode;
    }

    public String getRoutes() {
        return routes;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public String getToZipCode() {
        return toZipCode;
    }

    public void setToZipCode(String toZipCode) {
        this.toZipCode = toZipCode;
    }

    /**
     * check fare use flat or not
     */
    public boolean isBelongFlatFare(String fromZipCode, String toZipCode){
        // The origin must match exactly, but the destination only has to occur inside the stored
        // toZipCode, so a stored "12345" with an argument "123" returns true. Both stored zip
        // codes must be set first, because they are dereferenced here.
        return (this.fromZipCode.equals(fromZipCode)) && (this.toZipCode.contains(toZipCode)) ;
    }
}
