// Stand-in for the Tencent location SDK's TencentLocationManager: passes on, as TencentLocation
// with error 0, each location Android's LocationManager reports from GPS or network.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class TencentLocationManager {
    private final LocationManager locationManager;

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Bound to the given context's LocationManager each time, so a new application (as in each
     * Robolectric test) gets its own.
     */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    /**
     * Returns 0 when the request was registered, 1 when location permission is missing.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public String getProvider() {
                        return location.getProvider();
                    }

                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }
                }, 0, "");
            }
        };
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, request.interval, 0, forward);
                }
            }
        } catch (SecurityException e) {
            return 1;
        }
        return 0;
    }
}
