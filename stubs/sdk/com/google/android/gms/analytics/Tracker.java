// Stand-in for Google Play services' analytics Tracker: sends nothing, only keeps the current
// screen name and the last hit it was given.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private String screenName;
    private Map<String, String> lastHit;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        lastHit = new HashMap<>(params);
        lastHit.put("screenName", screenName);
    }
}
