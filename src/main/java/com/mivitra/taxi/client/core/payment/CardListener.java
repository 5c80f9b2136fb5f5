package com.mivitra.taxi.client.core.payment;

/**
 * Told when a card field has been filled completely: id 0 for the card number, 1 for the expiry
 * date and 2 for the security code.
 */
public interface CardListener {
    void onFullTextChange(int id);
}
