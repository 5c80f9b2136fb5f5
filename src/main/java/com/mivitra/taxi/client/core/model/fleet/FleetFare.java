/*
 * Holds the fleet-wide fare extras: airport, heavy-traffic and rush-hour surcharges, tips and a
 * cancellation policy. All amounts are ints, and each is read and written only through its
 * accessors.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * Manage fleet fare information
 */

public class FleetFare {
    private int airportSurcharge;
    /**
     * Stays null until setCancellationPolicy is called; the getter returns the same reference that
     * was set.
     */
    private CancellationPolicy cancellationPolicy;
    private int heavyTrafficSurcharge;
    private int tips;
    /**
     * rushHour and rushHourSurcharge are independent ints, and setting one leaves the other
     * unchanged.
     */
    private int rushHour;
    private int rushHourSurcharge;

    public int getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(int airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public int getHeavyTrafficSurcharge() {
        return heavyTrafficSurcharge;
    }

    public void setHeavyTrafficSurcharge(int heavyTrafficSurcharge) {
        this.heavyTrafficSurcharge = heavyTrafficSurcharge;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public int getRushHour() {
        return rushHour;
    }

    public void setRushHour(int rushHour) {
        this.rushHour = rushHour;
    }

    public int getRushHourSurcharge() {
        return rushHourSurcharge;
    }

    public void setRushHourSurcharge(int rushHourSurcharge) {
        this.rushHourSurcharge = rushHourSurcharge;
    }

    public CancellationPolicy getCancellationPolicy() {
        return cancellationPolicy;
    }

    public void setCancellationPolicy(CancellationPolicy cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }
}
