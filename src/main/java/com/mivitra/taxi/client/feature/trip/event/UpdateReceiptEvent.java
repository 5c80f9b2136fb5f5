package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.Receipt;

/**
 * Carries a new receipt and the message to show with it.
 */
public class UpdateReceiptEvent {
    private Receipt receipt;
    private String message;

    public UpdateReceiptEvent(Receipt receipt, String message) {
        this.receipt = receipt;
        this.message = message;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getMessage() {
        return message;
    }
}
