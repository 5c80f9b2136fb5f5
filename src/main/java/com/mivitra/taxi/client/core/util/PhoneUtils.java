package com.mivitra.taxi.client.core.util;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxi.client.core.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PhoneUtils {

    /**
     * Finds the country of a parsed number in countries.dat: the one whose ISO code is the
     * number's region, else the priority-0 country of its calling code. Returns null when the
     * calling code is not in the file.
     */
    public static Country getCountryByCode(Phonenumber.PhoneNumber number, Context context) throws IOException {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(number);
        Country result = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("countries.dat"), "UTF-8"));
        try {
            int num = 0;
            String line = reader.readLine();
            while (line != null) {
                Country country = new Country(line, num);
                if (country.getCountryCode() == number.getCountryCode()) {
                    if (country.getCountryISO().equalsIgnoreCase(region)) {
                        return country;
                    }
                    if (result == null && country.getPriority() == 0) {
                        result = country;
                    }
                }
                num++;
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return result;
    }
}
