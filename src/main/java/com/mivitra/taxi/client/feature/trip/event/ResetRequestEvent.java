package com.mivitra.taxi.client.feature.trip.event;

/**
 * Tells the booking screen that the request for this booking is over, so it can reset its form.
 */
public class ResetRequestEvent {
    private String bookId;

    public ResetRequestEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
