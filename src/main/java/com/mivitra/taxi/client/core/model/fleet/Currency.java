package com.mivitra.taxi.client.core.model.fleet;

/**
 * The fleet's currency as the server sends it, e.g. symbol "$" and iso "USD".
 */
public class Currency {
    private String symbol;
    private String iso;

    public String getSymbol() {
        return symbol;
    }

    public String getIso() {
        return iso;
    }
}
