/*
 * Runs one passenger booking form as a chain of steps. A pickup, from the map pin or the search
 * screen, triggers the "re" request, whose reply sets the service area, zone and vehicle list. The
 * request view then reports the chosen type back, which redraws the driver markers and starts the
 * airport checks, package rates and fare estimate. These steps share fields such as mPickup,
 * mDestination, mVehicleType, isCrossZone, isReservation and the airport flags, and getMode
 * derives the trip mode from them each time. Socket replies reach onSocketResponse off the UI
 * thread and go through runOnUiThread before any view changes. Once a static error flag in
 * PsgActivity is set, the HTTP address and distance calls go to the location server.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentAddressDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DistanceMatrixResponse;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookETA;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.PackageRate;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.mivitra.taxi.client.feature.trip.request.AddNewCardDialog;
import com.mivitra.taxi.client.feature.trip.request.PackageRateAdapter;
import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.taxi.library.app.RequirementsCallback;
import com.mivitra.taxi.library.app.SystemRequirements;
import com.mivitra.taxi.library.map.QUpMap;
import com.mivitra.taxi.library.map.QUpMarker;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The booking screen. The map pin sets the pickup (its point is turned into an address), the two
 * address fields open SearchLocationActivity, and the vehicles and drivers near the pickup come
 * from the "re" request. Book now and Book later first show the confirmation view (time, flight,
 * note, card, promo and fare estimate), then send "rq"; the booking is stored and opened. Every
 * socket reply handled here has the form {"returnCode": 200, "response": ...}.
 */
public class NewBookFragment extends PsgFragment implements RequestView.Listener,
        RequirementsCallback.onRequestPermissionsResult {

    /**
     * Shown when the pickup's "re" reply lists no vehicle types; while it is visible,
     * onEnableClick keeps both book buttons disabled even after the map is released.
     */
    @InjectView(R.id.tvNoSupArea) TextView tvNoSupArea;
    @InjectView(R.id.requestView) RequestView mRequestView;
    @InjectView(R.id.headerConfirm) LinearLayout mHeaderConfirm;
    @InjectView(R.id.tvAddFromPickUp) TextView mTextViewPickUpLocation;
    @InjectView(R.id.tvAddToPickUp) TextView mTextViewDestination;
    @InjectView(R.id.tvPromoCode) TextView mTextViewPromo;
    @InjectView(R.id.tvTimePickup) TextView mTextViewTimePickup;
    @InjectView(R.id.edtNote) EditText edtNote;
    @InjectView(R.id.llTime) RelativeLayout mContainTimePickup;
    @InjectView(R.id.llHour) RelativeLayout mContainHourly;
    @InjectView(R.id.edtAirline) EditText edtAirline;
    @InjectView(R.id.edtFlight) EditText edtFlight;
    @InjectView(R.id.edtAirlineToAirport) EditText edtAirlineToAirport;
    @InjectView(R.id.edtFlightToAirport) EditText edtFlightToAirport;
    /**
     * Book later on the request view; on the confirmation view it is shown only for a reservation,
     * and there it sends the booking.
     */
    @InjectView(R.id.btnPreBook) Button btnPreBook;
    @InjectView(R.id.llFlightInfo) LinearLayout mContainFlight;
    @InjectView(R.id.llFlightInfoToAirport) LinearLayout mContainFlightToAirport;
    @InjectView(R.id.containMeetGreet) LinearLayout containMeetGreet;
    /**
     * Book now on the request view; on the confirmation view it is shown only for a booking for
     * now.
     */
    @InjectView(R.id.btnRequestCab) Button mButtonRequestCab;
    @InjectView(R.id.imClearDestination) ImageButton mIMCLearDestination;
    /**
     * Holds the minutes of the nearest driver of the chosen type, or no_car_available when there
     * is none.
     */
    @InjectView(R.id.pinView) TextView mPinView;
    /**
     * Holds the rounded etaFare. It is emptied while an estimate loads and shows the destination
     * hint when no estimate can be made; tapping it shows the fare's parts.
     */
    @InjectView(R.id.tvETAFare) TextView mETAView;
    @InjectView(R.id.progressETA) View mETAProgressView;
    /**
     * Filled once, with two entries, by initAdditionService the first time meet and greet applies.
     */
    @InjectView(R.id.spnMeetGreet) Spinner mSpinnerMeetGreet;
    /**
     * Holds the package rates of the chosen vehicle type, refilled by every getPackageRate reply.
     */
    @InjectView(R.id.spnHourly) Spinner mSpinnerHourly;
    /**
     * Its state alone decides hourly mode, which vehicle list is used and the hourly flag of the
     * "re" request.
     */
    @InjectView(R.id.cbHourly) CheckBox mCbHourly;
    @InjectView(R.id.containHourly) View mViewHourly;

    @Inject ActionBar mActionBar;
    /**
     * Loads the icons of the driver markers.
     */
    @Inject Picasso mPicasso;

    /**
     * Sent as the booking's bookFrom and in each fare estimate request.
     */
    private static final String BOOK_FROM = "paxApp";
    /**
     * Passed only to the location-server versions of the address and distance calls.
     */
    private static final String CHANNEL = "android_v3_samplefleet";
    /**
     * The drivers near the pickup are asked for again this often while the screen is shown.
     */
    private static final long REFRESH_DRIVERS = 15000L;

    /**
     * Found in the view in setupMap rather than injected; every camera and marker call goes
     * through it.
     */
    private QUpMap mQUpMap;
    /**
     * Set by the map's onMapLoaded; camera moves and markers wait for it.
     */
    private boolean isMapLoaded;
    /**
     * A fix that came before the map loaded; onMapLoaded places the pickup there.
     */
    private Location mLastLocation;
    /**
     * Each geo holds [longitude, latitude]: index 0 is longitude and index 1 latitude, as
     * getAddress and the "re" request read it.
     */
    private BookingLocation mPickup, mDestination;
    /**
     * The last successful "re" reply; its drivers and vehicle types feed updateDrivers,
     * getVehicleNear and the book-ahead limit.
     */
    private VehicleDriverNear mVehicleDriverNear;
    /**
     * The vehicle type chosen in the request view, null until the first "re" reply.
     */
    private String mVehicleType;
    /**
     * Taken from each "re" reply; it picks which stored cards apply, the book-ahead limit and the
     * cross-zone fields of the booking.
     */
    private boolean isCrossZone;
    /**
     * Set only by showConfirmationView and cleared by showRequestView; it decides the pickup time
     * sent, the booking status and the reservation flag of "re".
     */
    private boolean isReservation;
    /**
     * Chosen in the date and time pickers; it counts only while isReservation is set, and
     * resetRequest clears it.
     */
    private Date mPickUpDate;
    /**
     * Results of the airport calls; only getMode reads them, and hourly takes precedence over
     * both.
     */
    private boolean isFromAirport, isToAirport;
    /**
     * mCheckingPromoCode holds the code sent to the server until its reply arrives. Only a
     * successful reply copies it into mPromoCode, which goes into the estimate and the booking.
     */
    private String mPromoCode, mCheckingPromoCode;
    /**
     * Null means no card is chosen, and setPayment then books cash.
     */
    private CreditCard mCreditCard;
    /**
     * The last fare estimate ("eta" response) and the trip distance (m) and duration (s) it was
     * made for.
     */
    private JSONObject mETA;
    /**
     * Distance in metres; zero for an hourly estimate without a destination.
     */
    private double mDistance;
    /**
     * Duration in seconds; zero in the same case.
     */
    private long mDuration;
    /**
     * Markers of the drivers of the chosen type, one per driver userId.
     */
    private final List<VehicleMarker> mDriverMarkers = new ArrayList<>();
    /**
     * The booking sent by the last "rq", stored once the server gives it an id.
     */
    private Book mBook;
    /**
     * Created with the fragment, so its runnables run on the looper of the thread that built it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Every run asks for vehicles, and callSocketGetVehicles posts this runnable again. The list
     * is therefore refreshed every 15 s until onPause, onDestroyView or a call without a pickup
     * stops it.
     */
    private final Runnable mRefreshDrivers = new Runnable() {
        @Override
        public void run() {
            callSocketGetVehicles();
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.new_book_fragment;
    }

    /**
     * Builds the form from stored fleet data, then starts the map and two one-time socket
     * requests; vehicles are asked for only once a pickup exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(getActivity());
        // The fleet's own heading and button labels replace the defaults when it has them.
        String homeHeading = fleetInfoDB.getHomeHeading();
        if (TextUtils.isEmpty(homeHeading)) {
            setTitle(R.string.menu_book);
        } else {
            mActionBar.setTitle(homeHeading);
        }
        // When present, the array needs at least two entries: index 0 labels Book now and index 1
        // Book later. An empty entry keeps the layout's text.
        String[] textButtons = fleetInfoDB.getTextButtonBook();
        if (textButtons != null) {
            if (!TextUtils.isEmpty(textButtons[0])) {
                mButtonRequestCab.setText(textButtons[0]);
            }
            if (!TextUtils.isEmpty(textButtons[1])) {
                btnPreBook.setText(textButtons[1]);
            }
        }
        mRequestView.setListener(this);
        // The package adapter starts empty; getPackageRate replies fill it.
        mSpinnerHourly.setAdapter(new PackageRateAdapter(getActivity()));
        // Both the package and the meet-and-greet choice are part of the estimate request, so any
        // new selection estimates again.
        AdapterView.OnItemSelectedListener estimateListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getETA();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mSpinnerHourly.setOnItemSelectedListener(estimateListener);
        mSpinnerMeetGreet.setOnItemSelectedListener(estimateListener);
        // Hourly bookings use the package vehicle types, so the vehicles are asked for again.
        mCbHourly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // initAdditionService may uncheck the box when the fleet's hourly service is off,
                // which runs this listener once more with false.
                initAdditionService();
                callSocketGetVehicles();
                if (isChecked) {
                    // Package rates are fetched only for hourly trips. Unchecking leaves the last
                    // rates in the spinner, but they are sent only in hourly mode.
                    callSocketGetPackageRate();
                }
                getETA();
            }
        });
        // Before any "re" reply isCrossZone is false, so the default card of the fleet's own zone
        // is shown first.
        setSelectedCard(UserInfoDB.getInstance(getActivity()).getCreditCardDefault(isCrossZone));
        initAdditionService();
        setupMap(view);
        // Services and pending ratings are asked for once per view; vehicles wait for a pickup.
        callSocketGetAdditionalService();
        callSocketGetListForceRating();
    }

    @Override
    public void onResume() {
        super.onResume();
        mQUpMap.onResume();
        // The GPS prompt appears only when the location permission is already granted but
        // isProviderGPS reports false.
        if (isLocationPermissionGranted() && !isProviderGPS()) {
            Messages.showGPSRequire(getActivity());
        }
        // The first refresh comes 15 s after resuming; callSocketGetVehicles keeps the cycle going
        // from then on.
        mHandler.postDelayed(mRefreshDrivers, REFRESH_DRIVERS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh cycle while the screen is hidden.
        mHandler.removeCallbacks(mRefreshDrivers);
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh, so no "re" request is sent after the view is gone.
        mHandler.removeCallbacks(mRefreshDrivers);
        // The markers belong to this view's map, so the list is emptied with it and a new view
        // starts with no markers to move or remove.
        mDriverMarkers.clear();
        super.onDestroyView();
    }

    /**
     * The map reports the first location fix, its loading, touches (which lock the book buttons
     * while the pin moves) and, once the camera settles, a request for the pin's address.
     */
    private void setupMap(View view) {
        mQUpMap = ButterKnife.findById(view, R.id.map);
        mQUpMap.initialize(getChildFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the first fix places the pickup; later fixes leave the pin where it is.
                if (mPickup == null && mLastLocation == null) {
                    mLastLocation = location;
                    // Before the map has loaded, the fix is only kept; onMapLoaded moves the
                    // camera there.
                    if (isMapLoaded) {
                        moveToLocation(location);
                    }
                }
            }

            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                mQUpMap.setMyLocationEnabled(true);
                mQUpMap.setRotateGesturesEnabled(false);
                // With no fix yet, the last location stored in DeviceDB is used.
                Location location = mLastLocation != null ? mLastLocation
                        : DeviceDB.getInstance(getActivity()).getLastKnowLocation();
                // A pickup that is already set, such as one picked in the search before the map
                // loaded, takes precedence over any fix. When the camera settles, getAddress finds
                // the pin within 10 m of it and keeps the pickup.
                if (mPickup != null) {
                    mQUpMap.newLatLngZoom(mPickup.getLatLng());
                } else if (location != null) {
                    moveToLocation(location);
                }
                // drivers that came before the map could not be placed yet
                if (mVehicleDriverNear != null) {
                    updateDrivers();
                }
            }

            @Override
            public void onEnableClick(boolean enable) {
                // A touch passes false while the pin moves; on release the buttons are enabled
                // again only inside the service area.
                setBookEnabled(enable && tvNoSupArea.getVisibility() != View.VISIBLE);
            }

            @Override
            public void onRequest() {
                // On the confirmation view the pin's address is not looked up, so the confirmed
                // pickup stays.
                if (!mRequestView.isConfirmationView()) {
                    getAddress(mQUpMap.target());
                }
            }

            @Override
            public void requestPermission() {
                // The permission dialogs report back through onResult below.
                SystemRequirements.checkWithDefaultDialogs(getActivity(), NewBookFragment.this);
            }
        });
    }

    private void moveToLocation(Location location) {
        // Used for a fix placed as the pickup: the camera moves and the address is asked for
        // directly.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mQUpMap.newLatLngZoom(latLng);
        getAddress(latLng);
    }

    /**
     * Result of the location permission dialogs asked for by the map.
     */
    @Override
    public void onResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission's result is checked; an empty result, as from a cancelled
        // dialog, changes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mQUpMap.locationAccept();
        }
    }

    private void setBookEnabled(boolean enable) {
        mButtonRequestCab.setEnabled(enable);
        btnPreBook.setEnabled(enable);
    }

    private PsgActivity getPsgActivity() {
        // Assumes the hosting activity is a PsgActivity, which supplies the location clients and
        // the shared error flags.
        return (PsgActivity) getActivity();
    }

    private String getProvider() {
        // Picks the provider name sent to the location server from DeviceDB's isInChina flag.
        return DeviceDB.getInstance(getActivity()).isInChina() ? "tencent" : "google";
    }

    private String getFleetId() {
        return UserInfoDB.getInstance(getActivity()).getFleetId();
    }

    /**
     * Turns the pin's point into the pickup address. Google answers first; once it fails, the
     * location server answers this and every later call. A point within 10 m of the current
     * pickup, such as a place just picked in the search, is left as it is.
     */
    private void getAddress(final LatLng latLng) {
        // Example: a pin moved 6 m from the pickup is within 10 m, so the pickup, vehicles and
        // estimate are not asked for again; a pin 12 m away starts a new lookup.
        if (mPickup != null) {
            float[] distance = new float[1];
            // Geo is [lng, lat], so index 1 goes in as latitude and index 0 as longitude;
            // distanceBetween writes the metres into distance[0].
            Location.distanceBetween(latLng.latitude, latLng.longitude, mPickup.getGeo()[1], mPickup.getGeo()[0], distance);
            if (distance[0] < 10) {
                return;
            }
        }
        // A detached fragment has no activity to supply the clients.
        if (getActivity() == null) {
            return;
        }
        // Latitude comes first in this text, for example "10.77,106.7", unlike the stored geo.
        final String latlng = latLng.latitude + "," + latLng.longitude;
        Callback<PlaceDetailResponse> callback = new Callback<PlaceDetailResponse>() {
            @Override
            public void success(PlaceDetailResponse placeDetailResponse, Response response) {
                // The reply can arrive after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                BookingLocation location = placeDetailResponse.getSearchDetail();
                if (location != null) {
                    // The pickup is the pin's point, not the point of the address found for it.
                    location.setGeo(new double[]{latLng.longitude, latLng.latitude});
                    // setPickup then asks for vehicles, checks for an airport and estimates again.
                    setPickup(location);
                } else {
                    // A reply without a place counts as a failure.
                    onGeocodeError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onGeocodeError();
            }

            private void onGeocodeError() {
                // The first failure sets the static flag shared through PsgActivity and retries
                // the same point on the location server; a failure while the flag is set only
                // shows a toast. Example: the first client fails, the flag turns true, the retry
                // goes to addressFromLocation, and if that fails too the user sees
                // google_location_error.
                if (!PsgActivity.isGeocodeError) {
                    PsgActivity.isGeocodeError = true;
                    getAddress(latLng);
                } else if (getActivity() != null) {
                    Messages.showToast(getActivity(), R.string.google_location_error, false);
                }
            }
        };
        // The flag is static, so once it is set every later lookup from this fragment goes to the
        // location server.
        if (PsgActivity.isGeocodeError) {
            getPsgActivity().provideQUpLocationClient(true).addressFromLocation(DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(), latlng, CHANNEL, getProvider(), callback);
        } else {
            getPsgActivity().provideQUpLocationClient(false).addressFromLocationGG(latlng, callback);
        }
    }

    /**
     * Distance and duration between points given as "lat,lng" texts joined by "|"; the reply keeps
     * the origin with the shortest trip. Google answers first, the location server once it fails.
     */
    private void distanceMatrix(final String origins, final String destinations, final Callback<DistanceMatrixResponse> callback) {
        // Without an activity the request is dropped and callback is not called.
        if (getActivity() == null) {
            return;
        }
        // Like isGeocodeError, this static flag, once set, routes every later distance call to the
        // location server, whose reply goes to callback without a status check.
        if (PsgActivity.isDirectionError) {
            getPsgActivity().provideQUpLocationClient(true).distanceMatrix(DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(), origins, destinations, CHANNEL, null, getProvider(), callback);
        } else {
            getPsgActivity().provideQUpLocationClient(false).distanceMatrixGG(origins, destinations, new Callback<DistanceMatrixResponse>() {
                @Override
                public void success(DistanceMatrixResponse distanceMatrixResponse, Response response) {
                    // A status other than "OK" is treated like a network failure: the flag is set
                    // and the same call is repeated on the location server.
                    if ("OK".equals(distanceMatrixResponse.getStatus())) {
                        callback.success(distanceMatrixResponse, response);
                    } else {
                        PsgActivity.isDirectionError = true;
                        distanceMatrix(origins, destinations, callback);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    PsgActivity.isDirectionError = true;
                    distanceMatrix(origins, destinations, callback);
                }
            });
        }
    }

    private void setPickup(BookingLocation location) {
        mPickup = location;
        mTextViewPickUpLocation.setText(location.getAddress());
        // Each pickup is recorded in the recent addresses under its "lat,lng" text.
        RecentAddressDB.getInstance(getActivity()).addCurrentAddress(location.getAddress(), location.getLatLngString());
        // The vehicles are asked for first. The airport check and the estimate use the current
        // vehicle type, and the reply to this request may change that type later through
        // onVehicleChanged.
        callSocketGetVehicles();
        checkFromAirport();
        getETA();
    }

    private void setDestination(BookingLocation location) {
        mDestination = location;
        mTextViewDestination.setText(location.getAddress());
        mIMCLearDestination.setVisibility(View.VISIBLE);
        // The airport check reads mDestination, so it runs only after the field is set.
        checkToAirport();
        getETA();
    }

    private void clearDestination() {
        // The destination's airport state goes with it; callers run initAdditionService and getETA
        // again as they need.
        mDestination = null;
        isToAirport = false;
        mTextViewDestination.setText("");
        mIMCLearDestination.setVisibility(View.GONE);
    }

    @OnClick(R.id.tvAddFromPickUp)
    void onSearchFromClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra(SearchLocationActivity.SEARCH_TYPE, SearchLocationActivity.SearchType.from);
        // The picked place comes back in onActivityResult under this request code.
        startActivityForResult(intent, SearchLocationActivity.SEARCH_LOCATION_FOR_BOOK);
    }

    @OnClick(R.id.tvAddToPickUp)
    void onSearchToClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra(SearchLocationActivity.SEARCH_TYPE, SearchLocationActivity.SearchType.to);
        // The result returns under SEARCH_LOCATION_FOR_DESTINATION.
        startActivityForResult(intent, SearchLocationActivity.SEARCH_LOCATION_FOR_DESTINATION);
    }

    @OnClick(R.id.imClearDestination)
    void onClearDestinationClick() {
        // Clearing drops to-airport mode, so the rows and the estimate are redone; with no
        // destination the estimate shows the hint unless the trip is hourly.
        clearDestination();
        initAdditionService();
        getETA();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or one without data, changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both request codes return a SearchDetailResponse under SEARCH_RESULT.
            SearchDetailResponse detailResponse = (SearchDetailResponse) data.getSerializableExtra(SearchLocationActivity.SEARCH_RESULT);
            switch (requestCode) {
                case SearchLocationActivity.SEARCH_LOCATION_FOR_BOOK:
                    // The pickup is set before the camera moves. When the camera settles,
                    // getAddress finds the pin within 10 m of it and keeps the picked place
                    // instead of replacing it with a geocoded one.
                    setPickup(detailResponse.getSearchDetail());
                    // the pin follows the picked place
                    if (isMapLoaded) {
                        mQUpMap.newLatLngZoom(mPickup.getLatLng());
                    }
                    break;
                case SearchLocationActivity.SEARCH_LOCATION_FOR_DESTINATION:
                    setDestination(detailResponse.getSearchDetail());
                    break;
            }
        }
    }

    /**
     * Asks for the vehicle types and drivers near the pickup, and schedules the next ask.
     */
    private void callSocketGetVehicles() {
        // Any queued refresh is dropped first, so at most one is pending whatever called this.
        mHandler.removeCallbacks(mRefreshDrivers);
        // Without a pickup nothing is sent and nothing is posted, so the cycle stays stopped until
        // a pickup is set.
        if (mPickup == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(ServiceUtils.PARAM_FLEET_ID, getFleetId());
            // The pickup geo goes as [lng, lat], the order it is stored in.
            json.put(ServiceUtils.GEO, new JSONArray().put(mPickup.getGeo()[0]).put(mPickup.getGeo()[1]));
            json.put(ServiceUtils.PARAM_HOURLY, mCbHourly.isChecked());
            json.put(ServiceUtils.PARAM_IS_RESERVATION, isReservation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent event = new RequestEvent(json, "re", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
        // The next refresh is queued 15 s after this request is sent, not after its reply.
        mHandler.postDelayed(mRefreshDrivers, REFRESH_DRIVERS);
    }

    /**
     * Shows the vehicle types of the reply; with none, the pickup is outside the service area and
     * nothing can be booked. A cross-zone pickup is paid with the affiliate cards.
     */
    private void setVehicleDriverNear(VehicleDriverNear vehicleDriverNear) {
        // The card is replaced only when the zone flips, so a card the user chose survives the
        // 15-second refreshes.
        if (isCrossZone != vehicleDriverNear.isCrossZone()) {
            isCrossZone = vehicleDriverNear.isCrossZone();
            setSelectedCard(UserInfoDB.getInstance(getActivity()).getCreditCardDefault(isCrossZone));
        }
        mVehicleDriverNear = vehicleDriverNear;
        // The services stored from this reply's additionalService are shown before the vehicle
        // list changes.
        initAdditionService();
        // The hourly list is used while the box is checked; an empty list means there is no
        // service at this pickup.
        List<VehicleNear> vehicleNears = mCbHourly.isChecked() ? vehicleDriverNear.getVehicleTypeHourly()
                : vehicleDriverNear.getVehicleType();
        if (vehicleNears.isEmpty()) {
            tvNoSupArea.setVisibility(View.VISIBLE);
            setBookEnabled(false);
            // Clearing the type makes updateDrivers remove every marker and show no_car_available,
            // and makes getETA and showConfirmationView return early.
            mVehicleType = null;
            updateDrivers();
        } else {
            tvNoSupArea.setVisibility(View.GONE);
            setBookEnabled(true);
            // The request view reports its chosen vehicle back through onVehicleChanged.
            mRequestView.setVehicleNears(vehicleNears, isCrossZone);
        }
    }

    private VehicleNear getVehicleNear() {
        // Null until a "re" reply has come and a type has been chosen.
        if (mVehicleDriverNear == null || mVehicleType == null) {
            return null;
        }
        return mCbHourly.isChecked() ? mVehicleDriverNear.getVehicleNearByTypeHourly(mVehicleType)
                : mVehicleDriverNear.getVehicleNearByType(mVehicleType);
    }

    @Override
    public void onVehicleChanged(String vehicleId, boolean fromUser) {
        // The request view reports the chosen type again after each refresh. Only a different type
        // redoes the airport check, package rates and estimate, while the drivers are redrawn
        // every time.
        boolean isChanged = !vehicleId.equals(mVehicleType);
        mVehicleType = vehicleId;
        updateDrivers();
        if (isChanged) {
            // The from-airport check sends the vehicle type, so it is repeated for each new type.
            checkFromAirport();
            if (mCbHourly.isChecked()) {
                callSocketGetPackageRate();
            }
            getETA();
        }
    }

    /**
     * The vehicle list started over from its first type, so the confirmation is left.
     */
    @Override
    public void backToHome() {
        // Only an open confirmation is left; on the request view nothing changes.
        if (mRequestView.isConfirmationView()) {
            showRequestView();
        }
    }

    /**
     * Places the drivers of the chosen type that the last "re" reply lists in "drivers", each as
     * {"userId", "vehicleType", "geo": [lng, lat]}, when the type shows them on the map: a known
     * driver's marker moves to the new point, a new one is added and the others are removed. The
     * closest of these drivers gives the pin its minutes.
     */
    private void updateDrivers() {
        // A fresh marker list is built from the reply. Markers still in mDriverMarkers after the
        // loop belong to drivers no longer listed, and they are removed below.
        VehicleNear vehicle = getVehicleNear();
        List<VehicleMarker> markers = new ArrayList<>();
        StringBuilder origins = new StringBuilder();
        // Drivers must be a JSON array; with no vehicle chosen, or any other drivers value, the
        // loop is skipped and every marker goes.
        if (vehicle != null && mVehicleDriverNear.getDrivers() != null && mVehicleDriverNear.getDrivers().isJsonArray()) {
            // The icon URL is the server's image base followed by the type's icMap, or null when
            // the type has none.
            String url = TextUtils.isEmpty(vehicle.getIcMap()) ? null
                    : DeviceDB.getInstance(getActivity()).getImageUrl() + vehicle.getIcMap();
            for (JsonElement element : mVehicleDriverNear.getDrivers().getAsJsonArray()) {
                JsonObject driver = element.getAsJsonObject();
                // Drivers of other types are skipped and count neither for markers nor for the
                // pin's minutes.
                if (!mVehicleType.equals(driver.get("vehicleType").getAsString())) {
                    continue;
                }
                JsonArray geo = driver.getAsJsonArray("geo");
                // Origins are joined with "|" for the distance call.
                if (origins.length() > 0) {
                    origins.append("|");
                }
                // The [lng, lat] geo turns into "lat,lng"; example: [106.7, 10.77] gives
                // "10.77,106.7".
                origins.append(geo.get(1).getAsDouble()).append(",").append(geo.get(0).getAsDouble());
                // A driver is counted in the origins even when the map has not loaded or the type
                // hides its drivers, so the pin's minutes still show.
                if (isMapLoaded && vehicle.isShowMap()) {
                    String userId = driver.get("userId").getAsString();
                    // The lookup uses a marker built from the userId alone. A match is taken out
                    // of the old list, so the removal loop below leaves it, and it is animated to
                    // the new point.
                    int index = mDriverMarkers.indexOf(new VehicleMarker(userId, null));
                    VehicleMarker vehicleMarker;
                    if (index > -1) {
                        vehicleMarker = mDriverMarkers.remove(index);
                        vehicleMarker.animate(geo);
                    } else {
                        // A driver seen for the first time gets a marker with the default driver
                        // drawable at its point; setUrl below is handed the type's icon URL.
                        QUpMarker<Object> marker = new QUpMarker.Builder<>()
                                .resId(R.drawable.ic_driver)
                                .lat(geo.get(1).getAsDouble())
                                .lon(geo.get(0).getAsDouble())
                                .v(0.5f)
                                .u(0.5f)
                                .build();
                        vehicleMarker = new VehicleMarker(userId, mQUpMap.addMarker(marker));
                    }
                    vehicleMarker.setUrl(url, mPicasso);
                    markers.add(vehicleMarker);
                }
            }
        }
        // Whatever is left here is a driver missing from this reply; each marker is wrapped in a
        // builder only so it can be removed from the map.
        for (VehicleMarker vehicleMarker : mDriverMarkers) {
            new QUpMarker.Builder<>().object(vehicleMarker.getMarker()).build().remove();
        }
        mDriverMarkers.clear();
        mDriverMarkers.addAll(markers);
        // The minutes are asked for even when no marker was drawn; with no origins the pin says no
        // car.
        getNearestDriverTime(vehicle, origins.toString());
    }

    /**
     * The pin shows the minutes the closest driver needs to the pickup, stretched by the type's
     * ft factor.
     */
    private void getNearestDriverTime(final VehicleNear vehicle, String origins) {
        if (vehicle == null || TextUtils.isEmpty(origins)) {
            mPinView.setText(R.string.no_car_available);
            return;
        }
        // All drivers of the type are origins and the pickup is the destination; distanceMatrix
        // keeps the shortest of these trips.
        distanceMatrix(origins, mPickup.getLatLngString(), new Callback<DistanceMatrixResponse>() {
            @Override
            public void success(DistanceMatrixResponse distanceMatrixResponse, Response response) {
                if (getActivity() != null) {
                    // The duration is stretched by the type's ft before formatting; example: 300 s
                    // with an ft of 1.2 passes 360 s to DateUtils.getOnlyMin.
                    mPinView.setText(DateUtils.getOnlyMin((long) (distanceMatrixResponse.getDuration() * vehicle.getFt()), 0, getActivity()));
                }
            }

            // A failed call leaves the pin's previous text.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private QUpWebServiceApi getWebServiceApi() {
        // A new adapter is built for each call, aimed at the server stored in DeviceDB at that
        // moment.
        QUpRestAdapter restAdapter = new QUpRestAdapter();
        restAdapter.setEndpoint(DeviceDB.getInstance(getActivity()).getServer());
        return restAdapter.build().create(QUpWebServiceApi.class);
    }

    /**
     * The airport calls answer {"returnCode": 200, "response": true} for an airport; Gson reads
     * the untyped number as a Double.
     */
    private boolean isAirport(Object object) {
        // Example: {"returnCode": 200.0, "response": true} gives true; a false response, another
        // returnCode or a reply that is not a JSON object gives false.
        if (object instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) object;
            return Double.valueOf(200).equals(map.get("returnCode")) && Boolean.TRUE.equals(map.get("response"));
        }
        return false;
    }

    /**
     * A pickup at an airport makes the trip a from-airport one, when the fleet offers that.
     */
    private void checkFromAirport() {
        FleetInfo.AdditionalService service = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
        // The call needs a pickup and a vehicle type, and the fleet must have both its services
        // and from-airport active. Otherwise the trip is not from an airport and the rows are
        // reset at once.
        if (mPickup == null || mVehicleType == null || service == null || !service.isActive()
                || service.getFromAirport() == null || !service.getFromAirport().isActive()) {
            isFromAirport = false;
            initAdditionService();
            return;
        }
        // The answer depends on the vehicle type and the pickup's "lat,lng".
        getWebServiceApi().getFromAirport(mVehicleType, mPickup.getLatLngString(), new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // The flag is set even after the fragment has left; only the view work waits for
                // an activity.
                isFromAirport = isAirport(object);
                if (getActivity() != null) {
                    initAdditionService();
                    getETA();
                }
            }

            // A failed call leaves isFromAirport as it was.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * A destination at an airport makes the trip a to-airport one, when the fleet offers that.
     */
    private void checkToAirport() {
        FleetInfo.AdditionalService service = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
        // The fleet's services and its to-airport service must both be active; otherwise the flag
        // clears and the rows are reset at once.
        if (service == null || !service.isActive() || service.getToAirport() == null || !service.getToAirport().isActive()) {
            isToAirport = false;
            initAdditionService();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(ServiceUtils.PARAM_FLEET_ID, getFleetId());
        // Only setDestination calls this, after mDestination is set, so it is not null here; its
        // geo goes as [lng, lat].
        params.put(ServiceUtils.GEO, mDestination.getGeo());
        getWebServiceApi().getFromAirport(params, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                isToAirport = isAirport(object);
                if (getActivity() != null) {
                    initAdditionService();
                    getETA();
                }
            }

            // A failed call keeps the previous isToAirport.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Hourly wins over the airport modes, and a pickup at an airport over a destination at one.
     */
    private Book.Mode getMode() {
        // Example: hourly checked with a pickup at an airport still gives HOURLY; to-airport needs
        // a destination as well as the flag.
        if (mCbHourly.isChecked()) {
            return Book.Mode.HOURLY;
        } else if (isFromAirport) {
            return Book.Mode.FROM_AIRPORT;
        } else if (isToAirport && mDestination != null) {
            return Book.Mode.TO_AIRPORT;
        }
        return Book.Mode.ONE_WAY;
    }

    /**
     * Shows the hourly, flight and meet-and-greet rows that the fleet's services allow for the
     * trip's mode.
     */
    private void initAdditionService() {
        FleetInfo.AdditionalService service = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
        // Every row needs the fleet's additional services to be active.
        boolean isActive = service != null && service.isActive();
        boolean isHourly = isActive && service.getHourly() != null && service.getHourly().isActive();
        mContainHourly.setVisibility(isHourly ? View.VISIBLE : View.GONE);
        // Unchecking here fires the checkbox listener, which asks for vehicles and estimates
        // again.
        if (!isHourly && mCbHourly.isChecked()) {
            mCbHourly.setChecked(false);
        }
        // The mode is read after the possible uncheck, so a fleet without the hourly service never
        // gets hourly rows.
        Book.Mode mode = getMode();
        mViewHourly.setVisibility(mode == Book.Mode.HOURLY ? View.VISIBLE : View.GONE);

        FleetInfo.FromAirport fromAirport = isActive ? service.getFromAirport() : null;
        // The flight fields of a from-airport trip appear only when the fleet asks for flight
        // info.
        mContainFlight.setVisibility(mode == Book.Mode.FROM_AIRPORT && fromAirport != null && fromAirport.isFlightInfo()
                ? View.VISIBLE : View.GONE);
        FleetInfo.MeetDriver meetDriver = fromAirport != null ? fromAirport.getMeetDriver() : null;
        boolean isMeetGreet = mode == Book.Mode.FROM_AIRPORT && meetDriver != null && meetDriver.isActive();
        containMeetGreet.setVisibility(isMeetGreet ? View.VISIBLE : View.GONE);
        // The adapter is built once, so its labels keep the fees stored the first time meet and
        // greet applied.
        if (isMeetGreet && mSpinnerMeetGreet.getAdapter() == null) {
            // position 0 is waiting on the curb and 1 meeting the driver inside, each with its fee
            String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
            mSpinnerMeetGreet.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_spinner_on_cub, R.id.spinnerTextCab,
                    new String[]{getString(R.string.on_curb, NumberUtils.roundNumber(currencyISO, meetDriver.getOnCurb())),
                            getString(R.string.meet_driver, NumberUtils.roundNumber(currencyISO, meetDriver.getMeetDrv()))}));
        }

        FleetInfo.ToAirport toAirport = isActive ? service.getToAirport() : null;
        mContainFlightToAirport.setVisibility(mode == Book.Mode.TO_AIRPORT && toAirport != null && toAirport.isFlightInfo()
                ? View.VISIBLE : View.GONE);
    }

    private void callSocketGetAdditionalService() {
        JSONObject json = new JSONObject();
        try {
            json.put(ServiceUtils.PARAM_FLEET_ID, getFleetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is stored in FleetInfoDB, and the rows are redone only when that store reports
        // a change.
        RequestEvent event = new RequestEvent(json, "getAdditionalService", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    /**
     * Asks for the finished trips still waiting for the passenger's rating.
     */
    private void callSocketGetListForceRating() {
        JSONObject json = new JSONObject();
        try {
            json.put(ServiceUtils.PARAM_USER_ID, UserInfoDB.getInstance(getActivity()).getUserId());
            json.put(ServiceUtils.PARAM_FLEET_ID, getFleetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Its reply stores the new receipts and asks the activity for the rating screen.
        RequestEvent event = new RequestEvent(json, "getListForceRating", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    private void callSocketGetPackageRate() {
        // Rates belong to a vehicle type, so nothing is asked for without one.
        if (mVehicleType == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(ServiceUtils.PARAM_FLEET_ID, getFleetId());
            json.put(ServiceUtils.PARAM_VEHICLE_TYPE, mVehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocket(new RequestEvent(json, "getPackageRate", this));
    }

    @OnClick(R.id.btnIntroPk)
    void onPackageInfoClick() {
        // Null when no package rates have been loaded.
        PackageRate packageRate = (PackageRate) mSpinnerHourly.getSelectedItem();
        if (packageRate != null) {
            String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
            // Daily packages give their duration in days, others in hours.
            String duration = getString(packageRate.isDaily() ? R.string.package_days : R.string.package_hours,
                    NumberUtils.round(packageRate.getDuration(), 2));
            Messages.showMessage(getActivity(), getString(R.string.package_detail, packageRate.getName(), duration,
                    NumberUtils.roundNumber(currencyISO, packageRate.getBasedFee()),
                    NumberUtils.round(packageRate.getCoveredDistance(), 2),
                    NumberUtils.roundNumber(currencyISO, packageRate.getExtraDuration()),
                    NumberUtils.roundNumber(currencyISO, packageRate.getExtraDistance())));
        }
    }

    private String getPickUpTime() {
        // A reservation with no date picked yet still goes as Book.BOOK_NOW.
        return isReservation && mPickUpDate != null ? DateUtils.formatDatePickUpTime(mPickUpDate) : Book.BOOK_NOW;
    }

    /**
     * 0 on the curb, 1 meet and greet, -1 when the trip has no such choice.
     */
    private int getMeetDriver() {
        // The choice counts only while its row is shown, that is, for a from-airport trip with
        // meet and greet active.
        return containMeetGreet.getVisibility() == View.VISIBLE ? mSpinnerMeetGreet.getSelectedItemPosition() : -1;
    }

    /**
     * The fare is estimated only on the confirmation view: from the distance and duration to the
     * destination, or for an hourly package without one. With neither, the field asks for a
     * destination.
     */
    private void getETA() {
        // Estimates are skipped unless the confirmation shows and there is a pickup and a vehicle
        // type, so callers can call this at any time.
        if (!mRequestView.isConfirmationView() || mPickup == null || mVehicleType == null) {
            return;
        }
        // The old estimate is dropped first, so a tap on the fare during loading asks again rather
        // than showing old parts.
        mETA = null;
        mETAView.setText("");
        if (mDestination != null) {
            // The progress view is hidden by onETAResponse, by a distance failure or by a network
            // error.
            mETAProgressView.setVisibility(View.VISIBLE);
            distanceMatrix(mPickup.getLatLngString(), mDestination.getLatLngString(), new Callback<DistanceMatrixResponse>() {
                @Override
                public void success(DistanceMatrixResponse distanceMatrixResponse, Response response) {
                    // The distance and duration are kept for the booking as well as the estimate
                    // request.
                    mDistance = distanceMatrixResponse.getDistance();
                    mDuration = distanceMatrixResponse.getDuration();
                    // callSocketETA checks for an activity itself, since this reply can arrive
                    // late.
                    callSocketETA();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null) {
                        mETAProgressView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (getMode() == Book.Mode.HOURLY) {
            // An hourly package is priced without a route, so both values go as zero.
            mDistance = 0;
            mDuration = 0;
            callSocketETA();
        } else {
            // With neither a destination nor hourly mode, only the hint is shown and mETA stays
            // null.
            mETAView.setText(R.string.hint_destination_location);
        }
    }

    private void callSocketETA() {
        if (getActivity() == null || mPickup == null || mVehicleType == null) {
            return;
        }
        mETAProgressView.setVisibility(View.VISIBLE);
        // A package is sent only in hourly mode, and is null when none is loaded.
        PackageRate packageRate = getMode() == Book.Mode.HOURLY ? (PackageRate) mSpinnerHourly.getSelectedItem() : null;
        UserInfoDB userInfoDB = UserInfoDB.getInstance(getActivity());
        // The mode goes as its ordinal, so the order of Book.Mode's constants is what the server
        // reads. Without a destination, its zip code and geo go as null.
        JSONObject json = ServiceUtils.getJSONGetETA(mDestination != null ? mDestination.getZipCode() : null,
                mPickup.getZipCode(), mVehicleType, mDistance, mDuration, userInfoDB.getFleetId(), userInfoDB.getUserId(),
                mPickup.getGeo(), mDestination != null ? mDestination.getGeo() : null, mPickup.getCity(), getPickUpTime(),
                getMeetDriver(), getMode().ordinal(), BOOK_FROM, mPromoCode, packageRate != null ? packageRate.get_id() : null);
        // The reply comes to onSocketResponse as "eta".
        callSocket(new RequestEvent(json, "eta", this));
    }

    /**
     * With an estimate, shows its parts; without one, asks for it again.
     */
    @OnClick(R.id.tvETAFare)
    void onETAFareClick() {
        if (mETA == null) {
            getETA();
            return;
        }
        String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
        // The order of these keys must match the placeholders of fare_estimate_detail; a key
        // missing from the estimate shows 0.
        String[] keys = {"basicFare", "airportFee", "meetDriverFee", "tollFee", "rushHourFee", "otherFees", "bookingFee",
                "tax", "techFee", "tip", "promoAmount", "etaFare"};
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = NumberUtils.roundNumber(currencyISO, mETA.optDouble(keys[i], 0));
        }
        Messages.showMessage(getActivity(), getString(R.string.fare_estimate_detail, values));
    }

    /**
     * An empty code is refused here; any other is checked by the server for the pickup's place
     * and time.
     */
    @OnClick(R.id.containPromo)
    void onPromoCodeClick() {
        final EditText view = new EditText(getActivity());
        view.setHint(R.string.promo_code);
        // The dialog starts with the code already accepted, if any.
        view.setText(mPromoCode);
        Messages.showMessageConfirm(getActivity(), view, new Messages.Listener() {
            @Override
            public void onClick() {
                // Spaces around the code are dropped before the empty check.
                String promoCode = view.getText().toString().trim();
                if (TextUtils.isEmpty(promoCode)) {
                    Messages.showToast(getActivity(), R.string.promo_code_empty, false);
                } else {
                    callSocketCheckPromotionCode(promoCode);
                }
            }
        });
    }

    private void callSocketCheckPromotionCode(String promoCode) {
        // A code is checked against the pickup's place, so nothing is sent without a pickup.
        if (mPickup == null) {
            return;
        }
        // Kept until the reply. A second check sent before the reply overwrites it, and the reply
        // then applies the latest code.
        mCheckingPromoCode = promoCode;
        // A reservation with a date is checked at that date; anything else is checked at the
        // current time.
        String date = DateUtils.formatDatePickUpTime(isReservation && mPickUpDate != null ? mPickUpDate : new Date());
        JSONObject json = ServiceUtils.getJSONPromotionCode(getFleetId(), promoCode, date, mPickup.getGeo(), mPickup.getCity());
        // The progress closes when the reply arrives or on a network error.
        Messages.showProgress(getActivity());
        callSocket(new RequestEvent(json, "checkPromotionCode", this));
    }

    /**
     * Picks the date, then the time, of a reservation; the dates end at the fleet's booking-ahead
     * limit in days, or the affiliate's across zones.
     */
    @OnClick(R.id.tvTimePickup)
    void onTimePickupClick() {
        final Calendar calendar = Calendar.getInstance();
        // The pickers open at the previous choice, or at now.
        if (mPickUpDate != null) {
            calendar.setTime(mPickUpDate);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date is set here; hour and minute stay as before until the time picker
                // returns.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        setPickUpDate(calendar.getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        FleetInfoDB.getInstance(getActivity()).is24h()).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Across zones the affiliate's limit from the last "re" reply applies; the fleet's limit
        // is used when there is no reply yet or the pickup is in the fleet's zone.
        long maximumBookAhead = isCrossZone && mVehicleDriverNear != null ? mVehicleDriverNear.getMaximumBookAhead()
                : FleetInfoDB.getInstance(getActivity()).getMaximumBookAhead();
        long now = System.currentTimeMillis();
        // Days before today cannot be picked.
        dialog.getDatePicker().setMinDate(now - 1000);
        // A limit of 0 or less leaves the dates open; example: 7 days gives now plus 604,800,000
        // ms.
        if (maximumBookAhead > 0) {
            dialog.getDatePicker().setMaxDate(now + TimeUnit.DAYS.toMillis(maximumBookAhead));
        }
        dialog.show();
    }

    private void setPickUpDate(Date date) {
        mPickUpDate = date;
        // The picked time is formatted for the server first, then shown through
        // DateUtils.formatDate.
        mTextViewTimePickup.setText(DateUtils.formatDate(DateUtils.formatDatePickUpTime(date), getActivity()));
        // The first pick, made from Book later, opens the confirmation as a reservation; a pick
        // made on the confirmation only estimates again.
        if (mRequestView.isConfirmationView()) {
            getETA();
        } else {
            showConfirmationView(true);
        }
    }

    /**
     * On the request view it confirms a booking for now; on the confirmation view it books.
     */
    @OnClick(R.id.btnRequestCab)
    void onRequestCabClick() {
        if (mRequestView.isConfirmationView()) {
            // On the confirmation view this button shows only for a booking for now.
            requestBook();
        } else {
            showConfirmationView(false);
        }
    }

    /**
     * On the request view it picks the time of a reservation; on the confirmation view it books.
     */
    @OnClick(R.id.btnPreBook)
    void onPreBookClick() {
        if (mRequestView.isConfirmationView()) {
            requestBook();
        } else {
            // The confirmation opens once a time has been picked, through setPickUpDate.
            onTimePickupClick();
        }
    }

    /**
     * The toolbar turns its menu icon into Up while the confirmation shows, and its Up comes back
     * as ToolBarNavigationEvent DOWN.
     */
    private void showConfirmationView(boolean reservation) {
        // There is nothing to confirm before a pickup and a vehicle type exist.
        if (mPickup == null || mVehicleType == null) {
            return;
        }
        VehicleNear vehicle = getVehicleNear();
        // A type that needs a destination stops here with a toast until one is set.
        if (vehicle != null && vehicle.isDestRequired() && mDestination == null) {
            Messages.showToast(getActivity(), R.string.destination_required, false);
            return;
        }
        // Set before getETA below, so the estimate carries the reservation time.
        isReservation = reservation;
        mRequestView.showConfirmationView(isCrossZone);
        mHeaderConfirm.setVisibility(View.VISIBLE);
        mContainTimePickup.setVisibility(reservation ? View.VISIBLE : View.GONE);
        mButtonRequestCab.setVisibility(reservation ? View.GONE : View.VISIBLE);
        btnPreBook.setVisibility(reservation ? View.VISIBLE : View.GONE);
        // the pickup stays put while the booking is confirmed
        if (isMapLoaded) {
            mQUpMap.setGestureEnable(false);
        }
        mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.UP));
        // The rows and the estimate are redone now that the confirmation shows, since getETA
        // returns early on the request view.
        initAdditionService();
        getETA();
    }

    private void showRequestView() {
        // Read before switching, so DOWN is posted only when a confirmation was actually left;
        // onToolBarNavigation then finds the request view and does nothing.
        boolean isConfirmationView = mRequestView.isConfirmationView();
        // Leaving the confirmation always ends a reservation; the picked date stays until
        // resetRequest.
        isReservation = false;
        mRequestView.showRequestView();
        mHeaderConfirm.setVisibility(View.GONE);
        mButtonRequestCab.setVisibility(View.VISIBLE);
        btnPreBook.setVisibility(View.VISIBLE);
        if (isMapLoaded) {
            mQUpMap.setGestureEnable(true);
        }
        if (isConfirmationView) {
            mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN));
        }
    }

    @Subscribe
    public void onToolBarNavigation(ToolBarNavigationEvent event) {
        // A DOWN that arrives when no confirmation is shown is ignored.
        if (event.getAction() == ToolBarNavigationEvent.DOWN && mRequestView.isConfirmationView()) {
            showRequestView();
        }
    }

    /**
     * The booking's request is over, so the form starts again from the pickup.
     */
    @Subscribe
    public void onResetRequest(ResetRequestEvent event) {
        resetRequest();
    }

    private void resetRequest() {
        // The pickup and vehicle type are kept; everything entered on the confirmation is cleared.
        showRequestView();
        clearDestination();
        mPromoCode = null;
        mTextViewPromo.setText("");
        edtNote.setText("");
        edtAirline.setText("");
        edtFlight.setText("");
        edtAirlineToAirport.setText("");
        edtFlightToAirport.setText("");
        mPickUpDate = null;
        mTextViewTimePickup.setText(R.string.now);
        // If the box was checked, this fires its listener, which asks for vehicles again.
        mCbHourly.setChecked(false);
        initAdditionService();
    }

    /**
     * A fleet taking cards only needs one first; a second booking for now is confirmed before it
     * is sent.
     */
    private void requestBook() {
        // When a card is required but none is chosen, the card dialog or card screen opens instead
        // and nothing is sent; the user books again after choosing.
        if (mCreditCard == null && (FleetInfoDB.getInstance(getActivity()).isRequireCreditCardBooking() || isCrossZone)) {
            onCreditCardClick();
        } else if (!isReservation && BookDB.getInstance(getActivity()).hasOnDemandBook()) {
            Messages.showMessageConfirm(getActivity(), R.string.confirm_another_book, new Messages.Listener() {
                @Override
                public void onClick() {
                    callSocketRequestBook();
                }
            });
        } else {
            callSocketRequestBook();
        }
    }

    private void callSocketRequestBook() {
        // The booking is kept so the "rq" reply can add the server's id and store it.
        mBook = getBook();
        try {
            // BookingTypeAdapter decides the JSON the server receives; the Gson text is turned
            // into a JSONObject for the socket.
            Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
            JSONObject json = new JSONObject(gson.toJson(mBook, Book.class));
            Messages.showProgress(getActivity());
            callSocket(new RequestEvent(json, "rq", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Book getBook() {
        Book book = new Book();
        book.setBookFrom(BOOK_FROM);
        book.setFleetId(getFleetId());
        book.setPickup(mPickup);
        book.setDestination(mDestination);
        book.setPickUpTime(getPickUpTime());
        // PRE marks a reservation and PENDING a booking for now; openBook reads this status.
        book.setStatus(isReservation ? Book.PRE : Book.PENDING);
        book.setMode(getMode());
        book.setVehicleTypeRequest(mVehicleType);
        VehicleNear vehicle = getVehicleNear();
        if (vehicle != null) {
            book.setIsDestRequired(vehicle.isDestRequired());
            // across zones the affiliate's type is booked by its id
            if (isCrossZone) {
                book.setPricingType(1);
                book.setTypeAffiliateId(vehicle.getTypeAffiliateId());
            }
        }
        book.setCrossZone(isCrossZone);
        book.setNote(edtNote.getText().toString());
        book.setPromo(mPromoCode);
        // The tip comes from the user's stored setting.
        book.setTip(UserInfoDB.getInstance(getActivity()).getTip());
        // Only the active mode's fields are filled; a one-way booking has none of them.
        switch (book.getMode()) {
            case FROM_AIRPORT:
                book.setAirline(edtAirline.getText().toString());
                book.setFlightNumber(edtFlight.getText().toString());
                // the meet-and-greet choice goes as the flight's type
                book.setType(getMeetDriver());
                break;
            case TO_AIRPORT:
                book.setAirline(edtAirlineToAirport.getText().toString());
                book.setFlightNumber(edtFlightToAirport.getText().toString());
                break;
            case HOURLY:
                // With no package loaded, the hourly booking goes without a package id.
                PackageRate packageRate = (PackageRate) mSpinnerHourly.getSelectedItem();
                if (packageRate != null) {
                    book.setPackageRateId(packageRate.get_id());
                    book.setPackageRateName(packageRate.getName());
                }
                break;
        }
        setPayment(book);
        String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
        book.setCurrencyISO(currencyISO);
        // Fare, distance and time are sent only when an estimate exists. The distance is in metres
        // and the duration in seconds from the last distance call, both zero for an hourly
        // estimate without a destination.
        if (mETA != null) {
            book.setBookETA(new Gson().fromJson(mETA.toString(), BookETA.class));
            book.setFare(NumberUtils.roundNumber(currencyISO, mETA.optDouble("etaFare", 0)));
            book.setDistance(String.valueOf(mDistance));
            book.setDistanceValue(mDistance);
            book.setTime(DateUtils.getMin(mDuration, 0, getActivity()));
            book.setEstimateValue(mDuration);
        }
        return book;
    }

    /**
     * The card's own type gives the booking's payment type; no card means cash.
     */
    private void setPayment(Book book) {
        // With no card the booking goes as cash, with no token fields.
        if (mCreditCard == null) {
            book.setPaymentType(Book.CASH);
            return;
        }
        // Any type not listed here is booked as PERSONAL.
        switch (mCreditCard.getType()) {
            case CreditCard.CORPORATE:
                book.setPaymentType(Book.CORPORATE);
                break;
            case CreditCard.CASH:
                book.setPaymentType(Book.CASH);
                break;
            case CreditCard.DIRECT_BILLING:
                book.setPaymentType(Book.DIRECT_BILLING);
                break;
            case CreditCard.FLEET_CARD:
                book.setPaymentType(Book.FLEET_CARD);
                break;
            case CreditCard.PRE_PAID:
                book.setPaymentType(Book.PRE_PAID);
                break;
            default:
                book.setPaymentType(Book.PERSONAL);
                break;
        }
        // The card's tokens, gateway, mask, client and charge code go with every chosen card,
        // whatever its type.
        book.setLocalToken(mCreditCard.getLocalToken());
        book.setCrossToken(mCreditCard.getCrossToken());
        book.setGateway(mCreditCard.getGateway());
        book.setCardMask(mCreditCard.getCardMask());
        book.setClientId(mCreditCard.getClientId());
        book.setChargeCode(mCreditCard.getChargeCode());
    }

    /**
     * A booking for now opens its detail screen; a reservation opens the reservations list.
     */
    private void openBook(Book book) {
        // Reservations go to another screen through FragmentEvent; bookings for now open their
        // detail by id.
        if (book.getStatus() == Book.PRE) {
            mBus.post(new FragmentEvent(3, true));
        } else {
            Intent intent = new Intent(getActivity(), MyBookDetailActivity.class);
            // The extra named "book" carries only the id the server gave.
            intent.putExtra("book", book.getBookId());
            startActivity(intent);
        }
    }

    /**
     * With stored cards the choice is made in AddNewCardDialog; without any, a card is added when
     * the fleet takes cards.
     */
    @OnClick(R.id.tvCreditCard)
    void onCreditCardClick() {
        // hasCard is true when a card of this kind is stored
        if (UserInfoDB.getInstance(getActivity()).hasCard(isCrossZone)) {
            new AddNewCardDialog(this, isCrossZone).show();
        } else if (FleetInfoDB.getInstance(getActivity()).isRequireCreditCardBooking() || isCrossZone) {
            startActivity(CardEditActivity.getIntent(getActivity(), isCrossZone));
        }
    }

    public void setSelectedCard(CreditCard card) {
        mCreditCard = card;
        if (card == null) {
            // With no card, the label reads add_credit when a card is required and cash otherwise.
            boolean isRequire = FleetInfoDB.getInstance(getActivity()).isRequireCreditCardBooking() || isCrossZone;
            mRequestView.setSelectedCard(isRequire ? R.string.add_credit : R.string.cash);
        } else if (!TextUtils.isEmpty(card.getCardMask())) {
            mRequestView.setSelectedCard(card.getCardMask());
        } else {
            switch (card.getType()) {
                case CreditCard.DIRECT_BILLING:
                    mRequestView.setSelectedCard(R.string.direct_billing);
                    break;
                case CreditCard.FLEET_CARD:
                    mRequestView.setSelectedCard(R.string.fleet_card);
                    break;
                case CreditCard.PRE_PAID:
                    mRequestView.setSelectedCard(R.string.corp_pre_paid);
                    break;
                default:
                    mRequestView.setSelectedCard(R.string.cash);
                    break;
            }
        }
    }

    public void callSocketSetDefaultCard(String cardId) {
        // An empty id sends nothing.
        if (!TextUtils.isEmpty(cardId)) {
            JSONObject params = new JSONObject();
            try {
                params.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent request = new RequestEvent(params, "setCardDefault", this);
            request.setMode(RequestEvent.WITH_OUT_ERROR);
            callSocket(request);
        }
    }

    /**
     * Cards added or made default elsewhere pay for this booking; a changed or deleted current
     * card is replaced. Only cards of the pickup's zone count.
     */
    @Subscribe
    public void onCreditCardChanged(CreditCard creditCard) {
        // Changes to the other zone's cards are ignored.
        if (creditCard.isCrossZone() != isCrossZone) {
            return;
        }
        switch (creditCard.getAction()) {
            case CreditCard.ACTION_ADD:
            case CreditCard.ACTION_DEFAULT:
                setSelectedCard(creditCard);
                break;
            case CreditCard.ACTION_UPDATE:
                // An update replaces the current card only when it equals that card.
                if (mCreditCard != null && creditCard.equals(mCreditCard)) {
                    setSelectedCard(creditCard);
                }
                break;
            case CreditCard.ACTION_DELETE:
                if (mCreditCard != null && creditCard.equals(mCreditCard)) {
                    // Deleting the current card falls back to this zone's stored default, or to
                    // null, which reads as cash or add_credit.
                    setSelectedCard(UserInfoDB.getInstance(getActivity()).getCreditCardDefault(isCrossZone));
                }
                break;
        }
    }

    /**
     * Replies come on the socket's thread, so the views are changed on the UI thread.
     */
    @Override
    public void onSocketResponse(String action, Object response) {
        super.onSocketResponse(action, response);
        // Replies that come after the fragment was removed are dropped.
        if (!isAdded()) {
            return;
        }
        try {
            // A reply that is not a JSONObject is read as empty, so its returnCode is 0 and it
            // counts as a failure.
            final JSONObject object = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
            final boolean isSuccess = object.optInt("returnCode") == 200;
            switch (action) {
                case "re":
                    if (isSuccess) {
                        // Parsing is done on the socket's thread; only the view work goes to the
                        // UI thread.
                        final VehicleDriverNear vehicleDriverNear = new Gson().fromJson(object.getJSONObject("response").toString(), VehicleDriverNear.class);
                        // the fleet's services come with the vehicles
                        FleetInfoDB.getInstance(getActivity()).updateAdditionService(vehicleDriverNear.getAdditionalService());
                        // The services are stored before setVehicleDriverNear runs, since its
                        // initAdditionService reads them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setVehicleDriverNear(vehicleDriverNear);
                            }
                        });
                    }
                    break;
                case "eta":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed estimate passes null: the progress hides, mETA stays null
                            // and the fare stays empty.
                            onETAResponse(isSuccess ? object.optJSONObject("response") : null);
                        }
                    });
                    break;
                case "checkPromotionCode":
                    // The promo progress closes whatever the answer.
                    Messages.closeMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                // The code sent last becomes the accepted one, and the estimate is
                                // redone with it.
                                mPromoCode = mCheckingPromoCode;
                                mTextViewPromo.setText(mPromoCode);
                                getETA();
                            } else {
                                // A refused code leaves the previously accepted code in place.
                                Messages.showMessage(getActivity(), R.string.promo_code_invalid);
                            }
                        }
                    });
                    break;
                case "getPackageRate":
                    if (isSuccess) {
                        final List<PackageRate> packageRates = new Gson().fromJson(object.getJSONArray("response").toString(),
                                new TypeToken<List<PackageRate>>() {}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter was set in onViewCreated; its content is replaced by
                                // the new rates.
                                PackageRateAdapter adapter = (PackageRateAdapter) mSpinnerHourly.getAdapter();
                                adapter.clear();
                                adapter.addAll(packageRates);
                                adapter.notifyDataSetChanged();
                                // The selection may now be another package, so the estimate is
                                // redone.
                                getETA();
                            }
                        });
                    }
                    break;
                case "getAdditionalService":
                    // The views are redone only when updateAdditionService returns true.
                    if (isSuccess && FleetInfoDB.getInstance(getActivity()).updateAdditionService(object.getJSONObject("response").toString())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initAdditionService();
                            }
                        });
                    }
                    break;
                case "getListForceRating":
                    if (isSuccess) {
                        // This runs on the socket's thread; only the RateEvent goes to the UI
                        // thread.
                        onGetListForceRatingResponse(object.getJSONArray("response"));
                    }
                    break;
                case "rq":
                    // The booking progress closes whatever the answer.
                    Messages.closeMessage();
                    if (isSuccess) {
                        // The server's bookId completes the kept booking before it is saved to
                        // BookDB and to the recent locations.
                        mBook.setBookId(object.getJSONObject("response").getString("bookId"));
                        BookDB.getInstance(getActivity()).addBook(mBook);
                        RecentLocationDB.getInstance(getActivity()).addRecentLocation(mBook);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Book book = mBook;
                                // The form is reset before the booking opens, so coming back shows
                                // a fresh request for the same pickup.
                                resetRequest();
                                openBook(book);
                            }
                        });
                    } else {
                        // A failed booking shows error_process and keeps the form as it was.
                        Messages.showMessage(getActivity(), R.string.error_process);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onETAResponse(JSONObject eta) {
        // The progress hides whatever the answer.
        mETAProgressView.setVisibility(View.GONE);
        mETA = eta;
        if (eta != null) {
            String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
            // Only etaFare is shown here; the other parts appear on a tap.
            mETAView.setText(NumberUtils.roundNumber(currencyISO, eta.optDouble("etaFare", 0)));
        }
    }

    /**
     * Receipts not stored yet are kept for the rating screen, which the activity opens on
     * RateEvent.
     */
    private void onGetListForceRatingResponse(JSONArray response) {
        List<Receipt> receipts = new Gson().fromJson(response.toString(), new TypeToken<List<Receipt>>() {}.getType());
        List<Receipt> newReceipts = new ArrayList<>();
        ReceiptDB receiptDB = ReceiptDB.getInstance(getActivity());
        for (Receipt receipt : receipts) {
            // Receipts are keyed by bookId; those already in ReceiptDB are not added again.
            if (receiptDB.getReceipt(receipt.getBookId()) == null) {
                newReceipts.add(receipt);
            }
        }
        receiptDB.addListReceipts(newReceipts);
        // The event is posted whenever the reply lists any receipt, even one already stored.
        if (!receipts.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBus.post(new RateEvent());
                }
            });
        }
    }

    @Override
    public void onRequestNetworkError() {
        // Any open progress dialog and the estimate's progress view close on a network error
        // before the base class handles it.
        Messages.closeMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mETAProgressView.setVisibility(View.GONE);
            }
        });
        super.onRequestNetworkError();
    }
}
