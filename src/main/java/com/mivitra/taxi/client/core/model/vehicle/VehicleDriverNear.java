/*
 * Holds a nearby-vehicles response read from JSON: raw drivers and info elements, a cross-zone
 * flag, affiliation settings, additional service and a flat list of VehicleNear entries.
 * getVehicleType and getVehicleTypeHourly turn that flat list into a display list in which entries
 * sharing a parent type sit under one generated parent VehicleNear; the hourly form keeps only
 * entries whose isPk() is true. Lookups by type name search the flat list, trying an exact vehicle
 * type first and a parent type second. Every ordering goes through CustomComparator, ascending by
 * getNo().
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.library.util.IterableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDriverNear {

    private JsonElement drivers;
    private JsonElement info;
    private boolean crossZone;
    private JsonElement affiliationSetting;
    private FleetInfo.AdditionalService additionalService;

    /**
     * Gson fills this from the "vehicleType" key, or from "carTypeAffiliate" when that key is the
     * one present. Every grouping and lookup method below reads this one list.
     */
    @SerializedName(alternate = "carTypeAffiliate", value = "vehicleType")
    private List<VehicleNear> vehicleType;

    public JsonElement getDrivers() {
        return drivers;
    }

    public void setDrivers(JsonElement drivers) {
        this.drivers = drivers;
    }

    /**
     * Builds a new top-level list on each call. Entries with no parent type go in as they are, and
     * entries with a parent type become children of one group entry per parent name. Finding an
     * existing group uses indexOf with a probe built from the parent name, so it depends on
     * VehicleNear's equals matching that probe.
     */
    public List<VehicleNear> getVehicleType() {
        List<VehicleNear> vehicleNears = new ArrayList<>();

        // Sorts the stored list itself, not a copy, so the field keeps this order after the call,
        // and the first child seen for each parent is the one with the lowest getNo().
        Collections.sort(vehicleType, new CustomComparator());

        for (VehicleNear vehicleNear : vehicleType) {
            if(!TextUtils.isEmpty(vehicleNear.getParentVehicleType())) {
                int indexP = vehicleNears.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                if(indexP > -1) {
                    if(vehicleNears.get(indexP).getChild() == null){
                        vehicleNears.get(indexP).setChild(new ArrayList<VehicleNear>());
                    }

                    // For an existing group, each later child overwrites the group's icon and
                    // getIs() value, so after the loop they come from the last child in sorted
                    // order.
                    vehicleNears.get(indexP).getChild().add(vehicleNear);
                    vehicleNears.get(indexP).setIcon(vehicleNear.getIcon());
                    vehicleNears.get(indexP).setIs(vehicleNear.getIs());
                }else{
                    // A new group is named after the parent type, and its icon and getIs() value
                    // start from this first child.
                    VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());

                    vehicleNearP.setChild(new ArrayList<VehicleNear>());
                    vehicleNearP.getChild().add(vehicleNear);
                    vehicleNearP.setIcon(vehicleNear.getIcon());
                    vehicleNearP.setIs(vehicleNear.getIs());
                    vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());

                    // If getNo() still reads -1 after construction, the group takes this child's
                    // value, which places it in the final sort. For example, children numbered 4
                    // and 7 under one parent give the group 4.
                    if(vehicleNearP.getNo() == -1) {
                        vehicleNearP.setNo(vehicleNear.getNo());
                    }

                    vehicleNears.add(vehicleNearP);
                }

            }else {
                vehicleNears.add(vehicleNear);
            }
        }

        Collections.sort(vehicleNears, new CustomComparator());

        for (VehicleNear vehicleNear : vehicleNears) {
            if(vehicleNear.getChild() != null){
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }

        return vehicleNears;

    }

    /**
     * Same grouping as getVehicleType, but only over entries whose isPk() is true and without
     * first sorting the stored list. The child that sets a new group's getNo() therefore follows
     * the list's current order, though the result is still sorted at the end.
     */
    public List<VehicleNear> getVehicleTypeHourly() {
        List<VehicleNear> vehicleNears = new ArrayList<>();

        for (VehicleNear vehicleNear : vehicleType) {
            if(vehicleNear.isPk()) {

                if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())) {
                    int indexP = vehicleNears.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                    if (indexP > -1) {
                        if (vehicleNears.get(indexP).getChild() == null) {
                            vehicleNears.get(indexP).setChild(new ArrayList<VehicleNear>());
                        }

                        vehicleNears.get(indexP).getChild().add(vehicleNear);
                        vehicleNears.get(indexP).setIcon(vehicleNear.getIcon());
                        vehicleNears.get(indexP).setIs(vehicleNear.getIs());
                    } else {
                        VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());

                        vehicleNearP.setChild(new ArrayList<VehicleNear>());
                        vehicleNearP.getChild().add(vehicleNear);
                        vehicleNearP.setIcon(vehicleNear.getIcon());
                        vehicleNearP.setIs(vehicleNear.getIs());
                        vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());

                        if (vehicleNearP.getNo() == -1) {
                            vehicleNearP.setNo(vehicleNear.getNo());
                        }

                        vehicleNears.add(vehicleNearP);
                    }

                } else {
                    vehicleNears.add(vehicleNear);
                }
            }
        }

        Collections.sort(vehicleNears, new CustomComparator());

        for (VehicleNear vehicleNear : vehicleNears) {
            if(vehicleNear.getChild() != null){
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }

        return vehicleNears;

    }

    public JsonElement getInfo() {
        return info;
    }

    public void setInfo(JsonElement info) {
        this.info = info;
    }

    /**
     * Returns the first entry whose vehicle type equals the string, else the first whose parent
     * type equals it, else null. A parent match returns a child entry, not a generated group.
     */
    public VehicleNear getVehicleNearByType(String vehicleTypeStr) {

        VehicleNear vehicleNear = getVehicle(vehicleType, vehicleTypeStr);
        if (vehicleNear == null){
            vehicleNear = getVehicleTypeParent(vehicleType, vehicleTypeStr);
        }

        return vehicleNear;

    }

    /**
     * Returns 0 when affiliationSetting is null or not an object, or when maximumBookAhead is
     * absent or JSON null.
     */
    public long getMaximumBookAhead(){

        if (affiliationSetting != null && affiliationSetting.isJsonObject()){
            JsonObject jsonObject = affiliationSetting.getAsJsonObject();
            if (jsonObject.has("maximumBookAhead") && !jsonObject.get("maximumBookAhead").isJsonNull()){
                return jsonObject.get("maximumBookAhead").getAsLong();
            }
        }

        return 0;
    }

    public VehicleNear getVehicleNearByTypeHourly(String vehicleTypeStr) {

        VehicleNear vehicleNear = getVehicleHourly(vehicleType, vehicleTypeStr);
        if (vehicleNear == null){
            vehicleNear = getVehicleTypeParentHourly(vehicleType, vehicleTypeStr);
        }

        return vehicleNear;

    }


    /**
     * Dereferences the lookup result, so the type must resolve through getVehicleNearByType; an
     * unknown type throws NullPointerException.
     */
    public String getUrl(String vehicleTypeStr) {
        return getVehicleNearByType(vehicleTypeStr).getIcMap();
    }

    private VehicleNear getVehicle(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return !TextUtils.isEmpty(input.getVehicleType()) && input.getVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParent(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return !TextUtils.isEmpty(input.getParentVehicleType()) && input.getParentVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleHourly(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.isPk() && input.getVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParentHourly(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.isPk() && !TextUtils.isEmpty(input.getParentVehicleType()) && input.getParentVehicleType().equals(vehId);
            }
        }).orNull();
    }

    public FleetInfo.AdditionalService getAdditionalService() {
        return additionalService;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    /**
     * Inner, non-static class, so each instance refers to the enclosing VehicleDriverNear. For
     * values 3 and 1 it returns 3 - 1 = 2, placing 1 first.
     */
    public class CustomComparator implements Comparator<VehicleNear> {

        @Override
        public int compare(VehicleNear o1, VehicleNear o2) {
            return o1.getNo() - o2.getNo();
        }
    }
}
