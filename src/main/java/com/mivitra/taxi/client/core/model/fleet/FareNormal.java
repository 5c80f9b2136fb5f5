/*
 * Holds a normal fare built from fees and thresholds: a first-distance fee and a fee after it, a
 * waiting fee, a time-over limit with its fee, and separate starting and minimum values for ASAP
 * and pre-booked trips. The class has no logic, and every value is only set and read through its
 * accessors.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * Manage normal fare information
 */

public class FareNormal {
    /**
     * _id and Id are independent; setting one never updates the other.
     */
    private String _id;
    private String Id;
    private String nameFare;
    /**
     * The starting and minimum values for both booking modes are ints, unlike the float fees, so a
     * fractional amount must be converted before it can be set.
     */
    private int minPreBook;
    private float feeAfterFirstDistance;
    private int startingASAP;
    /**
     * name and nameFare are separate fields; the two-argument constructor sets only nameFare and
     * leaves name null.
     */
    private String name;
    private float feeTimeOver;
    private int startingPreBook;
    /**
     * timeOver is an int threshold, and its fee is kept apart in the float feeTimeOver.
     */
    private int timeOver;
    private float feeWaiting;
    private float feeFirstDistance;
    private int minASAP;


    public FareNormal(String id, String nameFare){
        this.Id = id;
        this.nameFare = nameFare;
    }

    /**
     * With this constructor every number starts at zero and every string at null until its setter
     * is called.
     */
    public FareNormal(){}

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

    public int getMinPreBook() {
        return minPreBook;
    }

    public void setMinPreBook(int minPreBook) {
        this.minPreBook = minPreBook;
    }

    public float getFeeAfterFirstDistance() {
        return feeAfterFirstDistance;
    }

    public void setFeeAfterFirstDistance(float feeAfterFirstDistance) {
        this.feeAfterFirstDistance = feeAfterFirstDistance;
    }

    public int getStartingASAP() {
        return startingASAP;
    }

    public void setStartingASAP(int startingASAP) {
        this.startingASAP = startingASAP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getFeeTimeOver() {
        return feeTimeOver;
    }

    public void setFeeTimeOver(float feeTimeOver) {
        this.feeTimeOver = feeTimeOver;
    }

    public int getStartingPreBook() {
        return startingPreBook;
    }

    public void setStartingPreBook(int startingPreBook) {
        this.startingPreBook = startingPreBook;
    }

    public int getTimeOver() {
        return timeOver;
    }

    public void setTimeOver(int timeOver) {
        this.timeOver = timeOver;
    }

    public float getFeeWaiting() {
        return feeWaiting;
    }

    public void setFeeWaiting(float feeWaiting) {
        this.feeWaiting = feeWaiting;
    }

    public float getFeeFirstDistance() {
        return feeFirstDistance;
    }

    public void setFeeFirstDistance(float feeFirstDistance) {
        this.feeFirstDistance = feeFirstDistance;
    }

    public int getMinASAP() {
        return minASAP;
    }

    public void setMinASAP(int minASAP) {
        this.minASAP = minASAP;
    }
}
