package com.mivitra.taxi.client.feature.trip.event;

/**
 * Asks the open screen to show the rating screen; it carries nothing.
 */
public class RateEvent {
}
