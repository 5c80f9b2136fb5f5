package com.mivitra.taxi.client.core.model;

import android.content.res.Resources;

import com.mivitra.taxi.R;

import java.util.Locale;

/**
 * One country of countries.dat. A line reads "name,ISO,calling code[,priority]", e.g.
 * "Viet Nam,VN,84" or "Canada,CA,1,1"; priority 0 (the default) marks the country picked for a
 * calling code that several countries share. num is the line's index in the file.
 */
public class Country {
    private String name;
    private String countryISO;
    private int countryCode;
    private int priority;
    private int num;

    public Country(String line, int num) {
        String[] data = line.split(",");
        this.name = data[0];
        this.countryISO = data[1];
        this.countryCode = Integer.parseInt(data[2].trim());
        if (data.length > 3) {
            this.priority = Integer.parseInt(data[3].trim());
        }
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /**
     * The calling code with its plus sign, e.g. "+84".
     */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public int getNum() {
        return num;
    }

    /**
     * The flag drawable named "flag_" plus the lower-case ISO code (e.g. flag_vn), or the generic
     * flag when the app has none for this country.
     */
    public int getResId(Resources resources) {
        int resId = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable",
                resources.getResourcePackageName(R.drawable.flag));
        return resId != 0 ? resId : R.drawable.flag;
    }
}
