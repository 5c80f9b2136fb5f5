/*
 * Holds map API base addresses and picks the app's locale from a fixed list of supported
 * languages. Both getSupportLocale methods match only on language, returning the device default
 * locale unchanged on a match and Locale.US otherwise.
 */
package com.mivitra.taxi.client.core.constant;

import android.content.Context;

import com.mivitra.taxi.library.util.DeviceUtils;

import java.util.Locale;

public class Constants {

    // Google
    public static final String GOOGLE_URL = "https://maps.googleapis.com/maps/api/";
    public static final String GOOGLE_CN_URL = "http://maps.google.cn/maps/api/";

    public static final boolean TAXI_GROUP = isTaxiGroup();
    private static final Locale locales[] = new Locale[]{
        new Locale("en", "US"), new Locale("es", "ES"), new Locale("en", "GR"),
        new Locale("pt", "BR"), new Locale("fr", "FR"), new Locale("in", "ID"),
        new Locale("de", "DE"), new Locale("vi", "VN"), new Locale("el", "GR"),
        new Locale("ar", ""), new Locale("ru", ""), new Locale("zh", "CN"),
        new Locale("zh", "TW")
    };

    /**
     * For example, a default of fr_CA matches the fr entry and comes back as fr_CA, while ja_JP
     * has no entry and falls back to Locale.US.
     */
    public static Locale getSupportLocale() {
        for (Locale l : locales) {
            if (l.getLanguage().equals(Locale.getDefault().getLanguage())) {
                return Locale.getDefault();
            }
        }

        return Locale.US;
    }

    public static Locale getSupportLocale(Context context) {
        for (Locale l : locales) {
            // Checked before any language match, so an English default on a device whose country
            // is GR yields en_GR whatever country the default locale itself names.
            if (Locale.getDefault().getLanguage().equals("en")
                    && "GR".equals(DeviceUtils.getCountry(context))) {
                return new Locale("en", "GR");
            } else if (l.getLanguage().equals(Locale.getDefault().getLanguage())) {
                return Locale.getDefault();
            }
        }

        return Locale.US;
    }

    private static boolean isTaxiGroup() {
        return ("samplefleet".equals("taxigroup") ||
                "samplefleet".equals("yago") ||
                "samplefleet".equals("delyve"));
    }
}
