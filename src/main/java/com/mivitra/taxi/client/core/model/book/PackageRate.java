/*
 * Read-only, Serializable description of a rate package: id, name, type, time and distance
 * allowances, and a base fee.
 */
package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;

public class PackageRate implements Serializable{
    private double duration, extraDuration, basedFee, coveredDistance, extraDistance;
    private String name, type, _id;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getDuration() {
        return duration;
    }

    public double getExtraDuration() {
        return extraDuration;
    }

    public double getBasedFee() {
        return basedFee;
    }

    public double getCoveredDistance() {
        return coveredDistance;
    }

    public double getExtraDistance() {
        return extraDistance;
    }
    /**
     * True for type "day" in any letter case. A null type gives false, since equalsIgnoreCase
     * returns false for null.
     */
    public boolean isDaily() {
        return "day".equalsIgnoreCase(type);
    }
}
