/*
 * Hosts a map fragment inside this view and picks its map SDK from the device position and from
 * Play Services availability. It also runs one location source for the device. initialize(fm,
 * listener) stores the host callbacks, then either builds the map at once or defers it
 * (mIsNewInstance) until the first fix from the fused Google provider or the Tencent provider.
 * Each fix is stored in DeviceDB, forwarded to the Listener once a map exists, and used to refresh
 * the in-China flag. Most public map calls just forward to the installed QUpMapInterface, so
 * initialize must have installed one first.
 */
package com.mivitra.taxi.library.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class QUpMap extends FrameLayout implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, TencentLocationListener {

    private QUpMapInterface mapInterface;
    private FragmentManager fragmentManager;
    /**
     * True while map creation is deferred until a location is known; location fixes are not passed
     * to the listener during that time.
     */
    private boolean mIsNewInstance;

    private Location mLastLocation;
    /**
     * Shared by both providers: the Tencent request uses UPDATE_INTERVAL, and the fused request
     * uses all three values (milliseconds, and metres for the displacement).
     */
    private final long UPDATE_INTERVAL = 700L;
    private final long FASTEST_INTERVAL = 500L;
    private final int SMALLEST_DISPLACEMENT = 3;
    private final TencentLocationRequest request = TencentLocationRequest.create()
            .setInterval(UPDATE_INTERVAL)
            .setRequestLevel(0);
    private final LocationRequest mLocationRequest = LocationRequest.create()
            .setFastestInterval(FASTEST_INTERVAL)
            .setInterval(UPDATE_INTERVAL)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleApiClient mGoogleApiClient;
    private Listener listener;
    /**
     * Boxed so that null can mean that no in-China result has been computed yet.
     */
    private Boolean isInChina;

    public QUpMap(Context context) {
        super(context);

        initLayout();
    }

    public QUpMap(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public QUpMap(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.qup_map_view, this);
    }

    public void initialize(FragmentManager fragmentManager, Listener listener) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;

        // With isSwitchMap false the map is built now from a null position; otherwise creation
        // waits for the first fix in onLocationChanged or in onResume.
        mIsNewInstance = true;
        if (!FleetInfoDB.getInstance(getContext()).isSwitchMap()) {
            mIsNewInstance = false;

            initialize(fragmentManager, (LatLng) null);
        }

        connectLocation();
    }

    public void initialize(FragmentManager fragmentManager, LatLng latLng) {
        QUpMapInterface iMapView;
        // The Google map is used only when Play Services report success and MathUtils.contains is
        // false; every other case gets the Tencent-backed fragment.
        boolean isInChina = MathUtils.contains(getContext(), latLng);
        if (checkPlayServices(getContext()) && !isInChina) {
            iMapView = new QUpSupportMapFragment();
        } else {
            iMapView = new QUpMapBoxFragment();
        }

        this.isInChina = isInChina;
        DeviceDB.getInstance(getContext()).setIsInChina(isInChina);

        initialize(fragmentManager, iMapView);
    }

    private void initialize(FragmentManager fragmentManager, QUpMapInterface iMapView) {
        // Both arguments are required; the listener is optional and is attached only if
        // initialize(fm, listener) has stored one.
        if(iMapView == null || fragmentManager == null) throw new IllegalArgumentException("Either mapInterface or fragmentManager is null");

        this.mapInterface = iMapView;
        if (listener != null) {
            this.mapInterface.setListener(listener);
        }

        // replace swaps out whatever fragment already sits in this view's id, so a later call can
        // change SDK; executePendingTransactions runs the commit now rather than later on the main
        // loop.
        fragmentManager.beginTransaction().replace(getId(), (Fragment) mapInterface).commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Only one provider is started: fused Google locations when Play Services are available,
     * Tencent locations otherwise.
     */
    private void connectLocation() {
        if (checkPlayServices(getContext())) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } else {
            TencentLocationManager.getInstance(getContext()).requestLocationUpdates(request, this);
        }
    }

    /**
     * This and the other forwarding methods dereference mapInterface, so they are only valid after
     * a map has been installed.
     */
    public void setFocus(Point focus) {
        mapInterface.setFocus(focus);
    }

    public void setGestureEnable(boolean isEnable) {
        mapInterface.setGestureEnable(isEnable);
    }

    public LatLng target() {
        return mapInterface.target();
    }

    public Point toScreenLocation(LatLng latLng) {
        return mapInterface.toScreenLocation(latLng);
    }

    public LatLng fromScreenLocation(Point point) {
        return mapInterface.fromScreenLocation(point);
    }

    public void scrollBy(float x, float y) {
        mapInterface.scrollBy(x, y);
    }

    public void zoomTo(float zoom) {
        mapInterface.zoomTo(zoom);
    }

    public void newLatLngZoom(LatLng latLng) {
        mapInterface.newLatLngZoom(latLng);
    }

    public void newLatLngBounds(LatLngBounds latLngBounds) {
        mapInterface.newLatLngBounds(latLngBounds);
    }

    public void clear() {
        mapInterface.clear();
    }

    public Object addMarker(QUpMarker marker) {
        return mapInterface.addMarker(marker);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mapInterface.setMyLocationEnabled(enabled);
    }

    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as missing, outdated or disabled services, counts as
        // unavailable and selects the Tencent paths.
        if(result != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }

    public void setOnMarkerClickListener() {
        mapInterface.setOnMarkerClickListener();
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        mapInterface.setRotateGesturesEnabled(rotateGesturesEnabled);
    }

    public Object addPolyline(PolylineOptions polylineOptions) {
        return mapInterface.addPolyline(polylineOptions);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startUpdateLocation();
    }

    private void startUpdateLocation() {
        // Either fine or coarse permission is enough; only when both are denied is the host asked,
        // and updates start later through locationAccept.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Let the host ask for the missing location permission
            if(listener != null) {
                listener.requestPermission();
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * For the host to call once permission is granted; it requests fused updates on
     * mGoogleApiClient, so it belongs to the Play Services path.
     */
    public void locationAccept() {
        startUpdateLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended client reconnects, and onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is stored first, so DeviceDB holds it even while the listener is skipped.
        DeviceDB.getInstance(getContext()).addLastKnowLocation(location);
        if(listener != null && !mIsNewInstance) {
            listener.onLocationChanged(location);
        }
        try {
            // The first fix of a deferred instance builds the map at that position, and the flag
            // is cleared so this happens once.
            if (mIsNewInstance) {
                initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
                mIsNewInstance = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fused updates are removed after every fix, so each connect or startUpdateLocation yields
        // one fix; Tencent updates are not removed here.
        if(mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        // update store new state
        boolean isInChina = MathUtils.contains(getContext(), new LatLng(location.getLatitude(), location.getLongitude()));
        // DeviceDB is written only on the first result or on a change: null to false writes false,
        // and a later false to false writes nothing.
        if (this.isInChina == null || this.isInChina != isInChina) {
            this.isInChina = isInChina;
            DeviceDB.getInstance(getContext()).setIsInChina(isInChina);
        }
    }

    /**
     * Meant to be called from the host's onResume; it retries deferred creation, but on the Play
     * Services path getCurrentLocation returns null, so creation then waits for onLocationChanged.
     */
    public void onResume() {
        try {
            if (mIsNewInstance) {
                Location location = getCurrentLocation();
                if (location != null) {
                    initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
                    mIsNewInstance = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errCode, String reason) {
        // The Location carries only provider, latitude and longitude; errCode and reason are not
        // checked before it goes down the shared path.
        mLastLocation = new Location(tencentLocation.getProvider());
        mLastLocation.setLatitude(tencentLocation.getLatitude());
        mLastLocation.setLongitude(tencentLocation.getLongitude());

        onLocationChanged(mLastLocation);
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * With a Google client this never returns a location: it only connects, or requests updates if
     * already connected. Without one it returns the last Tencent fix, or the stored DeviceDB fix
     * once the map is no longer deferred.
     */
    public Location getCurrentLocation() {
        Location result = null;
        if(mGoogleApiClient != null) {
            if(!mGoogleApiClient.isConnecting()) {
                if(!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    startUpdateLocation();
                }
            }
        } else {
            if(mLastLocation != null) {
                result = mLastLocation;
            } else if(!mIsNewInstance) {
                result = DeviceDB.getInstance(getContext()).getLastKnowLocation();
            }
        }
        return result;
    }

    public boolean isInChina() {
        return isInChina;
    }

    /**
     * onLocationChanged and requestPermission are called from here; onMapLoaded, onEnableClick and
     * onRequest are called by the map fragment.
     */
    public interface Listener {
        void onLocationChanged(Location location);
        void onMapLoaded();
        void onEnableClick(boolean enable);
        void onRequest();
        void requestPermission();
    }

}
