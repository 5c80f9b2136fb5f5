/*
 * Wraps one returnCode string; toString prints it followed by a semicolon.
 */
package com.mivitra.taxi.client.core.model;

public class FleetResponse {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }


    @Override
    public String toString() {
        return returnCode + ";";
    }
}
