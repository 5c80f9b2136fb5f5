/*
 * Rounds and formats numbers: fixed-decimal strings, currency display for an ISO code in the app's
 * supported locale, and BigDecimal rounding. It also compares dotted version strings by their
 * first three numeric parts.
 */
package com.mivitra.taxi.client.core.util;

import android.text.TextUtils;

import com.mivitra.taxi.client.core.constant.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtils {
	/**
	 * Rounds half away from zero by checking the one digit after precision, then prints exactly
	 * precision decimals with English digits. Example: 1.5 with precision 0 scales to 15, and the
	 * digit 5 rounds 1 up, giving "2"; -1.5 gives "-2".
	 */
	public static String roundNumber(double amount, int precision) {
        double temp = Math.pow(10, precision + 1);
        long amountRound;
        double result = 0;
        String tempNumber = "0.00";

        // The long cast truncates toward zero, so digits beyond the one checked are ignored.
        amountRound = (long)(amount * temp);
        int digitAfterDot = (int)Math.abs(amountRound%10);
        amountRound = amountRound/10;
        if(digitAfterDot < 5){
            result = amountRound/Math.pow(10, precision);
        }
        else{
            result = (amountRound + (amount < 0 ? -1 : 1))/Math.pow(10, precision);
        }
        try {
            // If formatting throws, the preset "0.00" is returned.
            tempNumber = String.format(Locale.ENGLISH,"%." + precision + "f", result);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return tempNumber;
	}

    public static String roundNumber(String iso, double amount) {
        Currency currency = getCurrency(iso);
        // Symbol placement and separators come from Constants.getSupportLocale(), while the
        // currency itself comes from iso.
        NumberFormat displayNumberFormat = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        displayNumberFormat.setCurrency(currency);
        return displayNumberFormat.format(amount);
    }

    public static Currency getCurrency(String isoCode) {
        // A null or empty code means USD. A code that Currency does not recognize falls back to
        // the supported locale's own currency.
        String currencyCode = TextUtils.isEmpty(isoCode) ? "USD" : isoCode;
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (Exception e) {
            currency = NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency();
        }
        return currency;
    }


    public static double round(double value, int places) {
        if (places < 0) return 0;

        // new BigDecimal(double) keeps the exact binary value, so HALF_UP applies to that value
        // rather than to its decimal text; a negative places returns 0.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns true only when version is strictly newer than myVer, comparing major, minor and
     * patch numbers in order, and missing or non-numeric parts count as 0. Example: "2.1" against
     * "2.0.5" returns true at the minor step, while equal versions return false.
     */
    public static boolean isOlderVersion(String version, String myVer){
        String temp[] = version.split("\\.");
        String temp1[] = myVer.split("\\.");
        int version1 = 0, version_my = 0;
        try{
            version1 = Integer.parseInt(temp[0]);
        }catch(Exception ex){}
        try{
            version_my = Integer.parseInt(temp1[0]);
        }catch(Exception ex){}
        if(version1 > version_my){
            return  true;
        }
        else if(version1 < version_my)
        {
            return false;
        }else{
            version1 = 0;
            try{
                version1 = Integer.parseInt(temp[1]);
            }catch(Exception ex){}
            version_my = 0;
            try{
                version_my = Integer.parseInt(temp1[1]);
            }catch(Exception ex){}
            if(version1 > version_my){
                return  true;
            }
            else if(version1 < version_my)
            {
                return false;
            }else{
                version1 = 0;
                try{
                    version1 = Integer.parseInt(temp[2]);
                }catch(Exception ex){}
                version_my = 0;
                try{
                    version_my = Integer.parseInt(temp1[2]);
                }catch(Exception ex){}
                if(version1 > version_my){
                    return  true;
                }else{
                    return false;
                }
            }
        }
    }
}
