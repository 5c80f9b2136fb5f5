package com.mivitra.taxi.client.core.model.user;

import java.io.Serializable;

/**
 * A phone number split as the server keeps it: country is the ISO region (e.g. "VN"), number the
 * national number and full the number with its calling code (e.g. "+84912345678").
 */
public class PhoneFormat implements Serializable {
    private String country;
    private String number;
    private String full;

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}
