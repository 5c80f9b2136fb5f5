/*
 * Holds a booking's receipt: route and driver details, fare components, most of them with an
 * on/off flag, currencies, and commission settings. It also defines string constants for the
 * paidBy values. Derived getters compute the commission from subTotal, map paidBy to a string
 * resource id, fall back to the device time zone, and join the driver name with the plate number.
 * Every field is a primitive or a String, so Serializable needs no other serializable types.
 */
package com.mivitra.taxi.client.core.model;

import android.text.TextUtils;

import com.mivitra.taxi.R;

import java.io.Serializable;
import java.util.TimeZone;

public class Receipt implements Serializable {
    /**
     * These are the exact paidBy texts getPaidByString matches. The match is case-sensitive, so
     * "cash" falls through to the default resource.
     */
    public static final String CASH = "Cash";
    public static final String CREDIT = "Credit";
    public static final String NO_SHOW = "No show";
    public static final String CANCELED_BY_PASSENGER = "Canceled by passenger";
    public static final String CANCELED_BY_DRIVER = "Canceled by driver";
    public static final String CANCELED_BY_DISPATCH = "Canceled by dispatch";
    public static final String INCIDENT = "Incident";
    public static final String CANCELED_BY_CC = "Canceled by CC";
    public static final String CANCELED_BY_PARTNER = "Canceled by partner";
    public static final String MDISPATCHER_CARD = "mDispatcher card";
    public static final String CANCELED_BY_MDISPATCHER = "Canceled by mDispatcher";
    public static final String PERSONAL_CARD = "Personal card";
    public static final String CORPORATE_CARD = "Corporate card";
    public static final String CORPORATE_PREPAID = "Corporate prepaid";
    public static final String CANCELED_BY_CORPORATE_ADMIN = "Canceled by Corporate Admin";
    public static final String PREPAID = "Prepaid";
    public static final String FLEET_CARD = "Fleet card";
    public static final String C_DIRECT_BILLING = "Direct billing";
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String EXTERNAL_CARD = "External card";

    /**
     * Each flag sits beside an amount, such as tollFeeActive with tollFee or taxActive with tax.
     * Nothing here forces an amount to zero when its flag is off.
     */
    private boolean tollFeeActive;
    private boolean rating;
    private boolean tipActive;
    private boolean techFeeActive;
    private boolean meetDriverActive;
    private boolean rushHourActive;
    private boolean heavyTrafficActive;
    private boolean taxActive;
    private boolean airportActive;
    private boolean otherFeeActive;
    private int isMinimum;
    /**
     * Stored as an int. isBookingFeeActive treats only 1 as active, so 0, 2 or -1 all read as
     * inactive.
     */
    private int bookingFeeActive;
    private String currencyISO;
    private String paidBy;
    private String currencyISOCharged;
    private String bookId;
    private String pickup;
    private String destination;
    private String receiptComment;
    private String completedTime;
    private String driverName, customerName;
    private String plateNumber;
    private String bookFrom;
    private double total;
    /**
     * totalCharged and currencyISOCharged form a pair separate from total and currencyISO; no
     * conversion between them happens here.
     */
    private double totalCharged;
    private double tip;
    private double fare;
    private double airportSurcharge;
    private double rushHour;
    private double heavyTraffic;
    private double subTotal;
    private double promoAmount;
    private double techFee;
    private double meetDriverFee;
    private double otherFees;
    private double tollFee;
    private double tax;
    private double partnerCommission;
    /**
     * Read only through getTimeZoneDestination, which substitutes the device zone when this is
     * null or empty.
     */
    private String timeZoneDestination;
    /**
     * commissionType chooses how getCommissionValue reads commissionValue: null or "amount" means
     * a flat sum, and any other text means a percentage of subTotal.
     */
    private String commissionType;
    private double commissionValue;

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setPartnerCommission(double partnerCommission) {
        this.partnerCommission = partnerCommission;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public double getTotalCharged() {
        return totalCharged;
    }

    public void setTotalCharged(double totalCharged) {
        this.totalCharged = totalCharged;
    }

    public String getCurrencyISOCharged() {
        return currencyISOCharged;
    }

    public void setCurrencyISOCharged(String currencyISOCharged) {
        this.currencyISOCharged = currencyISOCharged;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public int getIsMinimum() {
        return isMinimum;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isBookingFeeActive() {
        return bookingFeeActive == 1;
    }

    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getOtherFees() {
        return otherFees;
    }

    /**
     * Returns 0 for a zero or negative commissionValue, before the type is checked. Otherwise it
     * returns the flat value, or a percentage of subTotal for any other type.
     */
    public double getCommissionValue() {
        if(commissionValue <= 0) {
            return 0;
        }
        // A null commissionType counts as a flat amount, so a receipt without a type never takes
        // the percentage branch.
        if(commissionType == null || commissionType.equals("amount")) {
            return commissionValue;
        }else {
            // Example: subTotal 50.0 and commissionValue 10 with type "percent" give (50.0 * 10) /
            // 100.0 = 5.0.
            return (subTotal * commissionValue)/100.0;
        }
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    /**
     * Returns a string resource id, not text. Several payment kinds share one label: CREDIT with
     * PERSONAL_CARD, FLEET_CARD with EXTERNAL_CARD and B2B_TERMINAL, and PREPAID with
     * CORPORATE_PREPAID. Any unmatched value gets status_completed.
     */
    public int getPaidByString() {
        int string;
        // paidBy must be non-null, because a switch on a null String throws NullPointerException
        // before any case is tried.
        switch (getPaidBy()) {
            case Receipt.CASH:
                string = R.string.completed_cash;
                break;
            case Receipt.CREDIT:
            case Receipt.PERSONAL_CARD:
                string = R.string.completed_personal;
                break;
            case Receipt.MDISPATCHER_CARD:
                string = R.string.completed_mdispatcher_card;
                break;
            case Receipt.NO_SHOW:
                string = R.string.noshow;
                break;
            case Receipt.CANCELED_BY_PASSENGER:
                string = R.string.canceled_by_passenger;
                break;
            case Receipt.CANCELED_BY_DRIVER:
                string = R.string.canceled_by_driver;
                break;
            case Receipt.CANCELED_BY_DISPATCH:
                string = R.string.cancel_by_dispatch;
                break;
            case Receipt.INCIDENT:
                string = R.string.incident;
                break;
            case Receipt.CANCELED_BY_CC:
                string = R.string.canceled_by_cc;
                break;
            case Receipt.CANCELED_BY_PARTNER:
                string = R.string.canceled_by_partner;
                break;
            case Receipt.CANCELED_BY_MDISPATCHER:
                string = R.string.cancel_by_mdispatch;
                break;
            case Receipt.CANCELED_BY_CORPORATE_ADMIN:
                string = R.string.corp_cancel;
                break;
            case Receipt.CORPORATE_CARD:
                string = R.string.completed_corporate;
                break;
            case Receipt.FLEET_CARD:
            case Receipt.EXTERNAL_CARD:
            case Receipt.B2B_TERMINAL:
                string = R.string.complete_fleet_card;
                break;
            case Receipt.C_DIRECT_BILLING:
                string = R.string.completed_direct;
                break;
            case Receipt.PREPAID:
            case Receipt.CORPORATE_PREPAID:
                string = R.string.complete_pre_paid;
                break;
            default:
                string = R.string.status_completed;
                break;
        }
        return string;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    /**
     * Depends only on whether receiptComment is null or empty; neither paidBy nor INCIDENT is
     * consulted.
     */
    public boolean isIncident() {
        return TextUtils.isEmpty(getReceiptComment());
    }

    public double getTechFee() {
        return techFee;
    }

    public void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getTimeZoneDestination() {
        // When timeZoneDestination is null or empty, this returns the device's default zone ID, so
        // callers always get a zone ID.
        return  TextUtils.isEmpty(timeZoneDestination) ? TimeZone.getDefault().getID() : timeZoneDestination;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * With plateNumber "P1" and driverName "D" this returns "D/ P1". With no plate it returns
     * driverName alone, which may be null.
     */
    public String getNameAndPlatNumber() {
        return TextUtils.isEmpty(plateNumber) ? driverName : String.format("%s/ %s",driverName,plateNumber);
    }
}
