/*
 * Describes one payment option: its type, an active flag, a corporate name, a gateway and a
 * balance. The constants give the exact spelling of the known payment values. Their case differs
 * ("Braintree" is capitalised, the others are not), so any String.equals check against them is
 * case-sensitive.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * Manage payment information
 */

public class PaymentMethod {
    public static final String MERCURY = "mercury";
    public static final String BRAIN_TREE = "Braintree";
    public static final String PRE_PAID = "prepaid";
    public static final String FLEET_CARD = "fleetCard";
    public static final String DIRECT_BILLING = "directBilling";
    public static final String CASH = "cash";
    public static final String CARD = "credit";

    private String type;
    /**
     * Read through isActive() and written through setActive(boolean).
     */
    private boolean isActive ;
    private String corporateName;
    private String gateway;
    /**
     * Kept as a double, and nothing in this class limits its sign or range.
     */
    private double balance;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }
}
