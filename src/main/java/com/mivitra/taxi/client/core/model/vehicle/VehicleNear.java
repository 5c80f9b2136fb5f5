/*
 * A vehicle type offered near the pickup, filled by Gson from short JSON keys, holding display
 * data, booking flags and a size range. A non-empty child list turns it into a group of types.
 * Equality and the display name both fall back to the vehicle type, so two objects with the same
 * type count as the same entry.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleNear {

    /**
     * Only these four fields use short JSON keys; the other fields are matched by their own names.
     */
    @SerializedName("_id")
    private String typeAffiliateId;
    @SerializedName("ty")
    private String vehicleType;
    @SerializedName("ic")
    private String icon;
    @SerializedName("icmap")
    private String icMap;
    @SerializedName("gr")
    private String parentVehicleType;
    private List<VehicleNear> child;
    private boolean isShowMap;
    private boolean destRequired;
    private boolean actualFare;
    private String is;
    private String displayName;
    private JsonArray di;
    /**
     * Because a no-arg constructor exists, Gson runs the field initializers, so ft stays 1.0f and
     * no stays -1 when the JSON omits those keys.
     */
    private float ft = 1.0f;
    private boolean bNb;
    private boolean bLb;
    private boolean pk;

    private int max = 0;
    private int min = 0;
    private int no = -1;


    public VehicleNear() {
    }

    public VehicleNear(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) { this.icon = icon;}

    public String getIs() {
        return is;
    }

    public void setIs(String is) {
        this.is = is;
    }

    public String getIcMap() {
        return icMap;
    }

    public String getVehicleType() { return vehicleType; }

    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }

    /**
     * An empty or null display name falls back to the type, so displayName "" with vehicleType
     * "Sedan" returns "Sedan".
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(this.displayName) ? this.displayName : this.vehicleType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<VehicleNear> getChild() { return child; }

    public void setChild(List<VehicleNear> child) { this.child = child; }

    public String getParentVehicleType() { return parentVehicleType; }

    /**
     * True for one or more children; a null or empty list means a single selectable type.
     */
    public boolean isMulti() {
        return this.child != null && this.child.size() >= 1;
    }

    public boolean isShowMap() {
        return isShowMap;
    }

    public boolean isDestRequired() {
        return destRequired;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getTypeAffiliateId() {
        return typeAffiliateId;
    }

    /**
     * Two instances are equal when their vehicle types match, whatever their other fields hold;
     * this instance's vehicleType must be non-null.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof VehicleNear && this.vehicleType.equals(((VehicleNear) other).getVehicleType());
    }

    public JsonArray getDi() {
        return di;
    }

    public float getFt() {
        return this.ft;
    }

    public void setFt(float ft) {
        this.ft = ft;
    }

    public boolean isBNb() {
        return bNb;
    }

    public boolean isbLb() {
        return bLb;
    }

    public boolean isPk() {
        return pk;
    }
}
