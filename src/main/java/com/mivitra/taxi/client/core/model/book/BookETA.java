/*
 * Serializable holder for a booking estimate: a route, fare component amounts and two flags, with
 * no methods.
 */
package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;

public class BookETA implements Serializable{
    private String route;
    private double basicFare, airportFee, etaFare, minFare, bookingFee, otherFees, tax, techFee, meetDriverFee, tollFee,
            rushHourFee, promoAmount, tip;
    private boolean normalFare,min;
}
