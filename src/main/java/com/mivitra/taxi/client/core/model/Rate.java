/*
 * Holds one booking's rate figures, keyed by bookId: amounts in currencyISO, a charged total in
 * its own currency, and who paid. A Rate is either created empty and filled through setters, or
 * built in one step with the ten-argument constructor. Nothing here computes or checks one figure
 * against another.
 */
package com.mivitra.taxi.client.core.model;

public class Rate {
    private String bookId;
    private String currencyISO;
    private double total;
    private double fare;
    private double tip;
    private double promoAmount;
    private double subTotal;
    private String paidBy;
    /**
     * totalCharged and currencyISOCharged are a pair kept apart from total and currencyISO; each
     * has its own accessors and nothing here converts between them.
     */
    private String currencyISOCharged;
    private double totalCharged;

    public Rate() {

    }

    /**
     * Arguments follow field order. Five doubles sit side by side (total, fare, tip, promoAmount,
     * subTotal), so swapping two of them still compiles and stores the wrong figure.
     */
    public Rate(String bookId, String currencyISO, double total, double fare, double tip, double promoAmount, double subTotal,
                String paidBy, String currencyISOCharged, double totalCharged) {
        this.bookId = bookId;
        this.currencyISO = currencyISO;
        this.total = total;
        this.fare = fare;
        this.tip = tip;
        this.promoAmount = promoAmount;
        this.subTotal = subTotal;
        this.paidBy = paidBy;
        this.currencyISOCharged = currencyISOCharged;
        this.totalCharged = totalCharged;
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

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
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

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }
}
