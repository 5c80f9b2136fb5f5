// Stand-in for Google Play services' ConnectionResult: a connection outcome; SUCCESS is what the
// stand-in always reports, and no failure carries a resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
