/*
 * Shows one stored booking: its trip details, the driver card, the action buttons and a map with
 * the driver's car, the pickup or destination marker and a route between them. The booking is
 * loaded from BookDB by id, and initView lays out the screen for the booking's status, asks the
 * server for fleet info and, once the map has loaded, places markers through addMarker. Server
 * replies come back through onSocketResponse, keyed by event name, while bus events push driver
 * positions, booking updates, cancel results and receipts. Driver positions move the car marker
 * and, after enough movement, request a new route; its callback redraws the polyline and the
 * arrival-time title.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.DirectionUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.app.RequirementsCallback;
import com.mivitra.taxi.library.app.SystemRequirements;
import com.mivitra.taxi.library.map.QUpMap;
import com.mivitra.taxi.library.map.QUpMarker;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the permission-result callback that SystemRequirements uses when the map asks for
 * location access; see onResult.
 */
public class MyBookDetailActivity extends PsgActivity implements RequirementsCallback.onRequestPermissionsResult
{
    /**
     * Filled by the inject adapter's injectMembers; loads the car icon and the driver and vehicle
     * avatars.
     */
    @Inject Picasso mPicasso;

    @InjectView(R.id.llScroll) LinearLayout mScrollView;
    @InjectView(R.id.containerButton) LinearLayout mContentButton;
    @InjectView(R.id.containerDriver) LinearLayout mContentInfo;
    @InjectView(R.id.btnMessage) Button mBtnMessage;
    @InjectView(R.id.btnCall) Button mBtnCall;
    @InjectView(R.id.btnCancelBook) Button mBtnCancel;
    @InjectView(R.id.btnLinkTrack) Button btnLinkTrack;
    @InjectView(R.id.tvDestination) TextView tvDestination;
    @InjectView(R.id.tvEditToBook) ImageButton tvEditToBook;
    /**
     * Created on the first animated move and wraps the map object that carMarker holds at that
     * moment; cleared when carMarker is removed.
     */
    private VehicleMarker vehicleMarker;
    /**
     * Strong references to pending Picasso targets. Picasso keeps targets only weakly, so without
     * this set a load could be garbage collected before onBitmapLoaded runs. Each target adds
     * itself in onPrepareLoad and removes itself when the load succeeds or fails.
     */
    private final Set<Target> mTargets = new HashSet<>();
    private QUpMap mQUpMap;

    private final int PAUSED = 1;
    private final int RESUME = 2;
    private final int REQUEST_CALL_PHONE = 102;
    /**
     * Lifecycle flag: -1 before the first onResume, then PAUSED or RESUME. It is saved across
     * recreation, and onUpdateLocation drops positions unless it equals RESUME.
     */
    private int STATE = -1;

    /**
     * Set only by the map's onMapLoaded. Until then initView skips addMarker, and onMapLoaded
     * places the markers instead.
     */
    private boolean isMapLoaded;
    /**
     * pasDesMarker marks the pickup or the destination depending on status. carMarker is the
     * driver's car and stays null until the first position arrives.
     */
    private QUpMarker<Object> pasDesMarker, carMarker;
    /**
     * Destination picked in SearchLocationActivity, held until the server answers
     * updateDestinationPsg with code 1.
     */
    private BookingLocation destinationLocation;
    private Book mBook;
    /**
     * Last driver position and the metres moved since the last route request; together they
     * throttle route refreshes in onUpdateLocation.
     */
    private Location preLatLng = null;
    private double distance = 0;
    /**
     * Polylines of the drawn route, of either map SDK's type, because addPolyline returns Object.
     */
    private ArrayList<Object> polyRoutes;
    /**
     * Multiplier applied to the route duration for the arrival title, read from the fleet info's
     * ft. It is static, so every instance shares it, and -1 means no value yet, which suppresses
     * the title.
     */
    private static float ft = -1;
    /**
     * iconOnMap path from fleet info, kept so the icon can be applied when the car marker is
     * created later.
     */
    private String url;
    /**
     * Note text sent with editNoteBooking. It is written to the booking only when the reply has
     * code 1.
     */
    private String note;

    public Book getBook() {
        return mBook;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);

        String bookId;
        // A saved state wins over the intent, so a recreated activity reloads the same booking and
        // keeps its STATE.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState != null");
            bookId = savedInstanceState.getString("book");
            STATE = savedInstanceState.getInt("state");
        } else {
            bookId = getIntent().getStringExtra("book");
            boolean isFromNotification = getIntent().getBooleanExtra("is_from_notification", false);
            if (isFromNotification) {
                mBus.post(new ResetRequestEvent(bookId));
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On a fresh start the booking's notification is cancelled under direct_tag, using the
            // book id parsed as an int as its id, so the id must be numeric text or parseInt
            // throws.
            mNotificationManager.cancel("direct_tag", Integer.parseInt(bookId));
        }
        Log.d(TAG, "bookId : " + bookId);
        // The booking is read from local storage only; nothing is fetched from the server here.
        Book book = BookDB.getInstance(this).getBooking(bookId);

        // the booking may no longer be stored
        if (book == null) {
            goToMyBook();
            finish();
        } else {
            // onCreate runs on the UI thread, so runOnUiThread runs setupMap at once, before
            // initView. The map then loads asynchronously, and onMapLoaded later calls addMarker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupMap();
                }
            });
            initView(book);
        }
    }

    /**
     * Opens QUpMainActivity with a FragmentEvent(3, false) extra. Callers finish this activity
     * themselves when needed.
     */
    private void goToMyBook() {
        FragmentEvent event = new FragmentEvent(3, false);
        Intent backIntent = new Intent(MyBookDetailActivity.this, QUpMainActivity.class);
        backIntent.putExtra("event", event);
        startActivity(backIntent);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.my_book_detail_activity;
    }

    /**
     * Stores only the book id and STATE. mBook must already be set, which holds whenever onCreate
     * found the booking.
     */
    @Override
    public void onSaveInstanceState(Bundle outState ) {
        outState.putString("book", mBook.getBookId());
        outState.putInt("state", STATE);
        super.onSaveInstanceState(outState);
    }


    /**
     * A new intent for an already running instance reloads the screen for the booking id it
     * carries and reuses the existing map and markers.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        String bookId = intent.getStringExtra("book");
        Book book = BookDB.getInstance(this).getBooking(bookId);
        // the booking may no longer be stored
        if (book == null) {
            goToMyBook();
            finish();
        } else {
            initView(book);
        }
    }

    /**
     * Re-subscribes to the driver only after a real pause, since the first onResume follows
     * addMarker's own subscription. getTrackingDrv fetches the current position so the car jumps
     * to it at once.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (STATE == PAUSED) {
            switch (mBook.getStatus()) {
                case Book.CONFIRM:
                case Book.IN_CAR:
                case Book.ARRIVED:
                    if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                        callSubscribe("getTrackingDrv", mBook.getDriverUserId());
                        callSubscribe("subscribe", mBook.getDriverUserId());
                    }
                    break;
            }
        }
        STATE = RESUME;
    }

    /**
     * Stops live driver updates while the screen is hidden. mBook is null-checked because onCreate
     * may finish without a booking.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        STATE = PAUSED;
        if (mBook != null) {
            if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                callSubscribe("unSubscribe", mBook.getDriverUserId());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_scroll, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                homeClick();
                return true;
            case R.id.actionScroll:
                onScrollClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getCallingActivity is null unless the screen was started for a result, so a plain start
     * returns to the main screen. A screen started for a result goes to the bookings list only
     * when the intent's from flag is set. Either way this activity finishes.
     */
    private void homeClick() {
        if (getCallingActivity() == null) {
            startActivity(QUpMainActivity.class);
        } else {
            if (getIntent() != null) {
                boolean isFromNotify = getIntent().getBooleanExtra("from", false);
                if (isFromNotify) {
                    goToMyBook();
                }
            }
        }
        finish();
    }

    /**
     * System back takes the same route as the home button.
     */
    @Override
    public void onBackPressed() {
        homeClick();
    }

    /**
     * Without CALL_PHONE permission this only requests it; onRequestPermissionsResult calls this
     * method again once the permission is granted, and that call dials. An empty driver phone
     * shows a toast instead.
     */
    @OnClick(R.id.btnCall)
    void onCallClick()
    {
        try {
            String phone = mBook.getDriverPhone();
            if(TextUtils.isEmpty(phone))
            {
                Messages.showToast(MyBookDetailActivity.this, R.string.none_phone, false);
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CALL_PHONE);
                } else {
                    String uri = "tel: " + phone;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a one-off REST client for the device's server and asks for the fleet's tracking link.
     * With returnCode 200, the response text followed by the booking token is offered to the
     * system share chooser, e.g. response L and token T share LT.
     */
    @OnClick(R.id.btnLinkTrack)
    void onLinkTrackClick(){
        String fleetID = DeviceDB.getInstance(this).getFleetId();
        QUpRestAdapter mRestAdapter = new QUpRestAdapter();
        mRestAdapter.setEndpoint(DeviceDB.getInstance(this).getServer());
        QUpWebServiceApi mQUpApi = mRestAdapter.build().create(QUpWebServiceApi.class);
        mQUpApi.getLinkTrack(fleetID, new retrofit.Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                if (object instanceof LinkedTreeMap) {
                    // Gson parses untyped JSON numbers as Double, so returnCode is cast to double
                    // before it is compared with 200.
                    double returnCode = (double)((LinkedTreeMap<String, Object>) object).get("returnCode");
                    Object result = ((LinkedTreeMap<String, Object>) object).get("response");
                    String finalResult = result + mBook.getToken();
                    if (returnCode == 200)
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, finalResult);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, MyBookDetailActivity.this.getString(R.string.share_to)));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Messages.showToast(MyBookDetailActivity.this,
                        MyBookDetailActivity.this.getString(R.string.no_connection_try_again), true);
            }
        });
    }

    /**
     * After the user confirms, sends notMe for this booking; onNotMeResponse handles the reply.
     */
    @OnClick(R.id.btnWrongPsg)
    void onWrongPsgClick(){
        Messages.showMessageConfirm(this, R.string.confirm_wrong_psg, R.string.no_thank, R.string.yes_wrong_psg, new Messages.Listener() {
            @Override
            public void onClick() {
                callSocketWrongPsg();
            }
        });

    }

    private void callSocketWrongPsg(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookId", mBook.getBookId());
            Messages.showProgress(this);
            // The progress dialog stays up until onSocketResponse closes it on the notMe reply.
            callSocket(new RequestEvent(jsonObject, "notMe", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the call permission is handled here. A grant runs onCallClick again, so the user's
     * first tap still ends in a call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PHONE) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCallClick();
            }
        }
    }

    /**
     * Toggles the scroll panel: it slides up when hidden and down when shown.
     */
    private void onScrollClick()
    {
        if( ! mScrollView.isShown() )
            AnimationUtils.slideUp(this, mScrollView, mScrollView);
        else
            AnimationUtils.slideDown(this, mScrollView, mScrollView);
    }

    /**
     * Cancelling takes two server round trips. getCancelAmount first fetches any charge to show in
     * the confirmation, and only the confirmed dialog sends cancel through callSocketCancel.
     */
    @OnClick(R.id.btnCancelBook)
    void onCancelClick()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", mBook.getBookId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Messages.showProgress(MyBookDetailActivity.this);
        RequestEvent event = new RequestEvent(json, "getCancelAmount", this);
        callSocket(event);
    }

    /**
     * Sends the cancel request in mode 1. onSocketResponse has no cancel case; onCancelResponse
     * handles the CancelResponseEvent for it.
     */
    private void callSocketCancel(){
        //Show progress
        Messages.showProgress(MyBookDetailActivity.this);

        JSONObject jsonObject = ServiceUtils.getJSONCancelJob(mBook.getFleetId(), mBook.getBookId());
        RequestEvent event = new RequestEvent(jsonObject, "cancel", this);
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }

    @OnClick(R.id.btnMessage)
    void onMessageClick()
    {
        // Request code 1001 has no case in onActivityResult.
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("book", mBook.getBookId());
        startActivityForResult(intent, 1001);
    }

    /**
     * Edits the note in a dialog that limits it to 100 characters, prefilled with the current
     * note, with the cursor at its end. Only a non-empty, changed text is sent, so the dialog
     * cannot clear a note.
     */
    @OnClick(R.id.tvEditNote)
    void onEditNoteClick()
    {
        final EditText view = new EditText(this);
        int maxLength = 100;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        view.setFilters(FilterArray);
        view.setText(mBook.getNote());
        view.setSelection(view.length());
        Messages.showMessageConfirm(MyBookDetailActivity.this, view, new Messages.Listener() {
                @Override
                public void onClick() {
                    String edit = view.getText().toString();
                    if (!TextUtils.isEmpty(edit) && !edit.equals(mBook.getNote())) {
                        callSocketEditNote(edit);
                    }
                }
            }
        );
    }

    /**
     * The text is stored in note before sending, because the reply carries only a code and
     * onEditNoteResponse applies this saved text.
     */
    private void callSocketEditNote(String edit){
        JSONObject json = new JSONObject();
        note = edit;
        try {
            json.put("note", edit);
            json.put("bookId", mBook.getBookId());
            RequestEvent event = new RequestEvent(json, "editNoteBooking", this);
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps carMarker's map object once, then animates it toward each new position.
     */
    private void animateCarMarker(LatLng latLng) {
        if (vehicleMarker == null) {
            vehicleMarker = new VehicleMarker(carMarker.getObject());
        }
        vehicleMarker.animate(latLng);
    }

    /**
     * Ignores results for other bookings. With charge true it shows the total, rounded for the
     * currency ISO code, and returns home only after a tap; otherwise it returns home at once. A
     * missing key ends in the logged JSONException and leaves the screen as it is.
     */
    @Subscribe
    public void onCancelResponse(CancelResponseEvent cancelEvent)
    {
        Messages.closeMessage(); //dismiss a current progress dialog
        JSONObject result = (JSONObject)cancelEvent.getObject();
        try
        {
            final String bookId = result.getString("bookId");
            if(mBook.getBookId().equals(bookId))
            {
                if(result.getBoolean("charge"))
                {
                    double value = Double.parseDouble(result.getString("total"));
                    //round
                    String currencyISO = result.getString("currencyISO");
                    String roundValue = NumberUtils.roundNumber(currencyISO, value);
                    Messages.showMessage(this, getString(R.string.inform_cancel_charged, roundValue), new Messages.Listener() {
                        @Override
                        public void onClick() {
                            goToHome();
                        }
                    });
                } else {
                    goToHome();
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing QUpMainActivity and drops the activities
     * above it; this one is finished as well.
     */
    private void goToHome(){
        FragmentEvent event = new FragmentEvent(2);
        Intent backIntent = new Intent(MyBookDetailActivity.this, QUpMainActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.putExtra("event", event);
        startActivity(backIntent);
        finish();
    }

    //Show info car on view
    @Subscribe
    public void onUpdateLocation(UpdateLocationEvent event)
    {
        // Positions for other drivers, and any position while the screen is not resumed, are
        // dropped.
        if(event.getUserId().equals(mBook.getDriverUserId()) && STATE == RESUME)
        {
            if(carMarker != null)
            {
                // The camera follows only when it already sits near the car, with both offsets
                // under 0.002 degrees. E.g. a camera at 10.7760 and a car at 10.7775 differ by
                // 0.0015, so the map recentres on the new point; a map the user has panned away is
                // left alone.
                double lat = Math.abs( mQUpMap.target().latitude - carMarker.getLat());
                double lon = Math.abs( mQUpMap.target().longitude - carMarker.getLon());
                if ((lat < 0.002) && (lon < 0.002))
                {
                    mQUpMap.newLatLngZoom(new LatLng(event.getLat(), event.getLon()));
                }
                animateCarMarker(new LatLng(event.getLat(), event.getLon()));
            } else {
                //init marker
                carMarker = new QUpMarker.Builder<>()
                        .resId(R.drawable.ic_driver)
                        .lat(event.getLat())
                        .lon(event.getLon())
                        .v(0.5f)
                        .u(0.5f)
                        .build();
                // The first position creates the car marker centred on its point, applies any icon
                // already known from fleet info, and moves the camera to it.
                Object marker = mQUpMap.addMarker(carMarker);
                carMarker.setObject(marker);
                initIconCar(url);
                animate(new LatLng(event.getLat(), event.getLon()));
            }

            //move map when:
            // + moving
            // + from direction
            Location sNewPos = new Location("");
            sNewPos.setLatitude(event.getLat());
            sNewPos.setLongitude(event.getLon());
            // distanceTo gives metres, and they add up across updates. A route is requested on the
            // first position, once the total passes 30 m, or when the event asks for focus; e.g.
            // moves of 12, 11 and 9 m reach 32 m on the third update, which requests a route and
            // resets the total to 0.
            if (preLatLng != null) {
                distance += preLatLng.distanceTo(sNewPos);
            }
            if (preLatLng == null || distance > 30 || event.isFocusDirection()) {
                try {
                    distance = 0;
                    String locStart = null; String locEnd = null;
                    // Statuses 1 and 6 route from the car to the pickup, and status 2 from the car
                    // to the destination when one exists. Any other case leaves both ends null,
                    // and displayRoute does nothing.
                    if (mBook.getStatus() == Book.CONFIRM ||
                            mBook.getStatus() == Book.ARRIVED) {
                        locStart = event.getLat() + "," + event.getLon();
                        locEnd = mBook.getPickup().getLatLngString();
                    } else if (mBook.getStatus() == Book.IN_CAR &&
                            mBook.getDestination() != null) {
                        locStart = event.getLat() + "," + event.getLon();
                        locEnd = mBook.getDestination().getLatLngString();
                    }

                    //draw route on map
                    displayRoute(locStart, locEnd, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Saved after the check so the next update measures from this point.
            preLatLng = sNewPos;
        }
    }

    /**
     * Rebuilds the screen only for this booking, and only when the update carries an updateStatus
     * other than -1.
     */
    @Subscribe
    public void onUpdateBook(UpdateBookEvent event){
        if(event.getBook().getBookId().equals(mBook.getBookId())){
            if (event.getBook().getUpdateStatus() != Book.REMOVE) {
                initView(event.getBook());
            }
        }
    }

    @Subscribe
    public void onFinishBookDetailActivity(FinishEvent event){
        Log.e(TAG, "onFinishBookDetailActivity :" + event.getBookId());
        // Closes the screen only when the FinishEvent names this booking.
        if(event.getBookId().equals(mBook.getBookId())){
            finish();
        }
    }

    @Subscribe
    public void onReconnected(SocketEvent event)
    {
        // After a socket reconnect the driver subscription is renewed; unlike onResume, no
        // tracking fetch is made.
        switch (event.status) {
            case "reconnect":
                if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                    callSubscribe("subscribe", mBook.getDriverUserId());
                }
                break;
        }
    }

    @Subscribe
    public void onUpdateReceipt(UpdateReceiptEvent event) {
        Log.e(TAG, "onUpdateReceipt :" + event.getReceipt().getBookId());
        // A receipt for this booking shows its message; the tap opens ReceiptDetailActivity with
        // the receipt and finishes this screen.
        if(event.getReceipt().getBookId().equals(mBook.getBookId())){
            Messages.showMessage(this, event.getMessage(), new Messages.Listener() {
                @Override
                public void onClick() {
                    Intent bookDetailIntent = new Intent(PsgActivity.getInstance(), ReceiptDetailActivity.class).
                            putExtra("receipt", event.getReceipt());
                    startActivity(bookDetailIntent);
                    finish();
                }
            });
        }
    }

    /**
     * mBook is replaced first, because every branch and every later callback reads it. The
     * booking's status picks the button layout, then fleet info is requested, and markers are
     * refreshed only once the map has loaded.
     */
    private void initView(Book book)
    {
        mBook = book;
        setTitle(WordUtils.capitalize(getString(book.getStatusString())));
        //hide edit note as default
        findById(R.id.tvEditNote).setVisibility(View.GONE);
        // Statuses 1 and 6 go to initConfirm, 2 to initInCar, 3 to initDropOff (which also hides
        // the destination edit button), 5 to initConfirmPre, and any other value to initPending.
        switch (book.getStatus())
        {
            case Book.CONFIRM:
            case Book.ARRIVED:
                initConfirm(book);
                break;
            case Book.IN_CAR:
                initInCar(book);
                break;
            case Book.DROP_OFF:
                initDropOff(book);
                tvEditToBook.setVisibility(View.GONE);
                break;
            case Book.CONFIRM_PRE:
                initConfirmPre(book);
                break;
            default:
                initPending(book);
                break;
        }
        String vehicleType = mBook.getVehicleTypeRequest();
        // With pricing type 1 the vehicle type is stored as a JSON array and its first entry is
        // sent, e.g. ["Sedan"] gives Sedan. If the text does not parse, the raw string is sent as
        // it is.
        if (mBook.getPricingType() == 1) {
            try {
                JSONArray array = new JSONArray(mBook.getVehicleType());
                vehicleType = (String) array.get(0);
            } catch (Exception ex) {
                vehicleType = mBook.getVehicleType();
            }
        }
        getFleetInfo(mBook.getFleetId(), vehicleType, mBook.getPricingType());
        if (isMapLoaded) {
            addMarker();
        }
    }

    /**
     * Once the map has loaded it is set up with no my-location layer, no rotation gestures and
     * marker clicks enabled, and then the first markers are placed. A permission request from the
     * map runs SystemRequirements' default dialogs, with this activity as the result callback.
     */
    private void setupMap()
    {
        mQUpMap = ButterKnife.findById(this, R.id.map);
        mQUpMap.initialize(getSupportFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onEnableClick(boolean enable) {

            }

            @Override
            public void onMapLoaded() {
                mQUpMap.setMyLocationEnabled(false);
                mQUpMap.setRotateGesturesEnabled(false);
                mQUpMap.setOnMarkerClickListener();
                isMapLoaded = true;
                addMarker();
            }

            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void requestPermission() {
                SystemRequirements.checkWithDefaultDialogs(MyBookDetailActivity.this, MyBookDetailActivity.this);
            }
        });
    }

    /**
     * Sends a driver subscription request in mode 2 under the given event tag: getTrackingDrv,
     * subscribe or unSubscribe.
     */
    private void callSubscribe(String tag, String userId){
        JSONObject json = ServiceUtils.getSubscribe(userId);
        RequestEvent event = new RequestEvent(json, tag, this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    @OnClick(R.id.tvEditToBook)
    public void onEditDestinationClick() {
        Intent backIntent = new Intent(this, SearchLocationActivity.class);
        backIntent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        // Request code 2 is the case matched in onActivityResult.
        startActivityForResult(backIntent, 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only request code 2 with RESULT_OK and search type to is handled. The chosen place is copied
     * into destinationLocation and sent as updateDestinationPsg with the book and fleet ids. The
     * booking itself changes only when the reply succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 2:
                    //destination
                    SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType)data.getSerializableExtra("searchType");
                    if (searchType == SearchLocationActivity.SearchType.to)
                    {
                        SearchDetailResponse detailResponse = (SearchDetailResponse)data.getSerializableExtra("searchResult");
                        destinationLocation = new BookingLocation();
                        destinationLocation.setAddress(detailResponse.getSearchDetail().getAddress());
                        destinationLocation.setBusinessName(detailResponse.getSearchDetail().getBusinessName());
                        destinationLocation.setZipCode(detailResponse.getSearchDetail().getZipCode());
                        destinationLocation.setGeo(new double[]{detailResponse.getSearchDetail().getGeo()[0], detailResponse.getSearchDetail().getGeo()[1]});
                        destinationLocation.setCity(detailResponse.getSearchDetail().getCity());
                        try {
                            //call socket
                            Gson gson = new GsonBuilder()
                                    .create();
                            // Gson serializes the BookingLocation's fields, and the JSON text is
                            // parsed again so the book and fleet ids can be added.
                            String strJson = gson.toJson(destinationLocation);
                            JSONObject json = new JSONObject(strJson);
                            json.put("bookId", mBook.getBookId());
                            json.put("fleetId", mBook.getFleetId());
                            RequestEvent event = new RequestEvent(json, "updateDestinationPsg", this);
                            callSocket(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onActivityResult");
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches socket replies by event name. Progress dialogs are closed here only for
     * getCancelAmount and notMe, the two requests in this switch that opened one. Unknown names
     * are ignored.
     */
    @Override
    public void onSocketResponse(String eventName, Object args)
    {
        switch (eventName)
        {
            case "updateDestinationPsg":
                onUpdateDestinationResponse(args);
                break;
            case "getFleetInfo":
                onGetFleetInfoResponse(args);
                break;
            case "drvInfo":
                onDriverInfoResponse(args);
                break;
            case "editNoteBooking":
                onEditNoteResponse((JSONObject) args);
                break;
            case "getCancelAmount":
                Messages.closeMessage(); //dismiss a current progress dialog
                onGetCancelAmount((JSONObject)args);
                break;
            case "getTrackingDrv":
                onGetTrackResponse((JSONObject)args);
                break;
            case "notMe":
                Messages.closeMessage();
                onNotMeResponse((JSONObject) args);
                break;
        }
    }

    /**
     * On code 1 the server's new booking replaces the stored one: the old id is deleted and the
     * parsed Book is added. After the user acknowledges, routes are cleared and the screen reloads
     * by the new id, or falls back to the bookings list if that booking is missing. Any other code
     * shows a connection error.
     */
    private void onNotMeResponse(JSONObject object){
        try {
            if(object.getInt("code") == 1){
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
                        .create();
                final Book bookNew = gson.fromJson(object.getString("bookInfo"), Book.class);
                BookDB.getInstance(MyBookDetailActivity.this).deleteBooking(object.getString("bookId"));
                BookDB.getInstance(MyBookDetailActivity.this).addBook(bookNew);

                Messages.showMessage(MyBookDetailActivity.this, R.string.request_success, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        //new request
                        removeAllRoute();
                        Book book = BookDB.getInstance(MyBookDetailActivity.this).getBooking(bookNew.getBookId());
                        if (book == null) {
                            goToMyBook();
                            finish();
                        } else {
                            initView(book);
                        }
                    }
                });
            } else {
                Messages.showMessage(MyBookDetailActivity.this, R.string.error_connection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 carries the driver's current position in cur as [lat, lon]. It is replayed through
     * onUpdateLocation on the UI thread with focus set, so a route is requested at once.
     */
    private void onGetTrackResponse(JSONObject response){
        try {
            if (response.getInt("code") == 1) {
                //get location, move map and update car
                JSONArray jsonArray = response.getJSONArray("cur");
                final UpdateLocationEvent updateLocationEvent = new UpdateLocationEvent();
                updateLocationEvent.setUserId(mBook.getDriverUserId());
                updateLocationEvent.setLat(jsonArray.getDouble(0));
                updateLocationEvent.setLon(jsonArray.getDouble(1));
                updateLocationEvent.setFocusDirection(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateLocation(updateLocationEvent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default message applies when charge is absent or false. With a charge, value is parsed
     * and rounded for its currency ISO code. The confirmation is shown even if parsing fails, with
     * whichever message was set.
     */
    private void onGetCancelAmount(JSONObject jsonObject){
        String messages = getString(R.string.confirm_cancel_book);
        try {
            if(jsonObject.has("charge") && jsonObject.getBoolean("charge"))
            {
                double value = Double.parseDouble(jsonObject.getString("value"));
                //round
                String currencyISO = jsonObject.getString("currencyISO");
                String roundValue = NumberUtils.roundNumber(currencyISO, value);
                messages = getString(R.string.confirm_cancel_book_charge, roundValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Messages.showMessageConfirm(MyBookDetailActivity.this, messages, new Messages.Listener() {
            @Override
            public void onClick() {
                //cancel book
                callSocketCancel();
            }
        });
    }

    /**
     * Success updates the in-memory booking, the stored note and the note view, all from the text
     * saved in note.
     */
    private void onEditNoteResponse(JSONObject data){
        try {
            if(data.getInt("code") == 1) {
                mBook.setNote(note);
                BookDB.getInstance(this).updateNote(mBook.getBookId(), note);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findById(R.id.tvNote)).setText(note);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a non-empty first masked number, the driver phone becomes the fleet phone for status 5
     * and the masked number otherwise, and the phone view is not touched. With none, statuses 1,
     * 2, 3, 5 and 6 show the existing driver phone, and other statuses hide the view.
     */
    private void onGetPhoneResponse(JSONArray jNumbers) {
        try {
            if (jNumbers.length() > 0 && !TextUtils.isEmpty(jNumbers.getString(0))) {
                if (mBook.getStatus() == Book.CONFIRM_PRE) {
                    mBook.setDriverPhone(FleetInfoDB.getInstance(MyBookDetailActivity.this).getPhone());
                } else {
                    mBook.setDriverPhone(jNumbers.getString(0));
                }
            } else {
                switch (mBook.getStatus()) {
                    case Book.CONFIRM:
                    case Book.IN_CAR:
                    case Book.DROP_OFF:
                    case Book.CONFIRM_PRE:
                    case Book.ARRIVED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findById(R.id.tvPhone)).setText(mBook.getDriverPhone());
                                findById(R.id.tvPhone).setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    default:
                        //hide text view
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findById(R.id.tvPhone).setVisibility(View.GONE);
                            }
                        });
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the shown booking by its id and copies in each driver field the reply contains;
     * absent keys keep the stored value. A booking no longer stored is left alone. It then saves
     * the booking, makes it mBook and fills the driver card on the UI thread.
     */
    private void onDriverInfoResponse(Object args){
        JSONObject driverInfo = (JSONObject)args;
        try {
            //find book in the storage once again
            String bookId = mBook.getBookId();
            final Book book = BookDB.getInstance(this).getBooking(bookId);
            if (book == null) {
                return;
            }
            if (driverInfo.has("plateNumber")) {
                book.setPlateNumber(driverInfo.getString("plateNumber"));
            }
            if (driverInfo.has("liked")) {
                book.setLiked(driverInfo.getString("liked"));
            }
            if (driverInfo.has("firstName")) {
                book.setDriverFirstName(driverInfo.getString("firstName"));
            }
            if (driverInfo.has("lastName")) {
                book.setDriverLastName(driverInfo.getString("lastName"));
            }
            if (driverInfo.has("avatar")) {
                book.setDriverAvatar(driverInfo.getString("avatar"));
            }
            if (driverInfo.has("phone")) {
                book.setDriverPhone(driverInfo.getString("phone"));
            }
            if (driverInfo.has("vhcId")) {
                book.setVhcId(driverInfo.getString("vhcId"));
            }

            BookDB.getInstance(this).updateBook(book);
            mBook = book;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initDriverInfo(book);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ft and the map icon path, applies the icon, and hands maskedPhoneNumber to
     * onGetPhoneResponse. It shows the destination edit button only when editDestination is true,
     * and never for status 3. A missing ft or iconOnMap key throws before the later steps run.
     */
    private void onGetFleetInfoResponse(Object args){
        final JSONObject object = (JSONObject)args;
        try {
            ft = (float)object.getDouble("ft");
            url = object.getString("iconOnMap");
            initIconCar(url);
            onGetPhoneResponse(object.getJSONArray("maskedPhoneNumber"));
            //show edit Destination icon
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mBook.getStatus() != Book.DROP_OFF) {
                            findById(R.id.tvEditToBook).setVisibility(
                                    object.has("editDestination") ?
                                            (object.getBoolean("editDestination") ? View.VISIBLE: View.GONE) : View.GONE
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty path does nothing. The path is appended to the device's image base URL and loaded
     * into a Target. The bitmap becomes the car icon if the marker exists at that point; if it
     * does not, onUpdateLocation loads the icon again when it creates the marker.
     */
    private void initIconCar (String iconOnMap){
        if (!TextUtils.isEmpty(iconOnMap)) {
            String url = DeviceDB.getInstance(this).getImageUrl() + iconOnMap;
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    if(!mTargets.isEmpty()) {
                        mTargets.remove(this);
                    }
                    if(carMarker != null)
                    {
                        try {
                            carMarker.setIcon(bitmap);
                            carMarker.showInfoWindow();
                        } catch(Exception ex) { }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    if(!mTargets.isEmpty()) {
                        mTargets.remove(this);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                    mTargets.add(this);
                }
            };

            final String urlStr = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Picasso load is started on the UI thread.
                    mPicasso.load(urlStr).noFade().into(target);
                }
            });

        }
    }

    /**
     * Only code 1 is acted on: the destination text, the booking and storage are updated. For
     * status 2 the destination marker is moved or created and a route is drawn from the car. geo
     * is stored as [lon, lat], so geo[1] is the latitude.
     */
    private void onUpdateDestinationResponse(Object args){
        JSONObject object = (JSONObject)args;
        try {
            switch (object.getInt("code"))
            {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDestination.setText(destinationLocation.getAddress());
                            mBook.setDestination(destinationLocation);
                            BookDB.getInstance(MyBookDetailActivity.this).updateDestination(mBook.getBookId(), destinationLocation);
                            if (mBook.getStatus() == Book.IN_CAR) {
                                //update route
                                // No route is drawn before the car's first position.
                                String locStart = carMarker == null ? null : carMarker.getLat() + "," + carMarker.getLon();
                                String locEnd = mBook.getDestination().getLatLngString();
                                double[] geo = mBook.getDestination().getGeo();

                                if (pasDesMarker != null) {
                                    pasDesMarker.setPosition(geo[1], geo[0]);
                                } else {
                                    pasDesMarker = new QUpMarker.Builder<>()
                                            .lat(geo[1])
                                            .resId(R.drawable.ic_des)
                                            .lon(geo[0])
                                            .build();
                                    Object marker = mQUpMap.addMarker(pasDesMarker);
                                    pasDesMarker.setObject(marker);
                                }
                                displayRoute(locStart, locEnd, true);
                            }
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending bookings hide the action row and the driver card, but show the cancel button and the
     * note editor.
     */
    private void initPending(Book book)
    {
        mContentButton.setVisibility(View.GONE);//hide button
        mBtnCancel.setVisibility(View.VISIBLE);
        //show edit note
        findById(R.id.tvEditNote).setVisibility(View.VISIBLE);
        disEnableDriverInfo();
        initBookInfo(book);
    }

    /**
     * Brings the map in line with the booking status, then moves the camera to the marker's point.
     * Statuses 1 and 6 track the driver and mark the pickup. Status 2 tracks the driver and marks
     * the destination, or clears the route and the marker when none is set. Status 3 stops
     * tracking, removes the car and the route, and marks the destination or the pickup. Other
     * statuses mark the pickup and drop the car.
     */
    private void addMarker()
    {
        try {
            double[] geo = null;
            switch (mBook.getStatus())
            {
                case Book.CONFIRM:
                case Book.ARRIVED:
                {
                    if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                        callSubscribe("getTrackingDrv", mBook.getDriverUserId());
                        callSubscribe("subscribe", mBook.getDriverUserId());
                    }
                    //setup pickup
                    geo = mBook.getPickup().getGeo();

                    if (pasDesMarker != null) {
                        // geo holds [lon, lat]: for {106.7, 10.8} the marker goes to latitude 10.8
                        // and longitude 106.7.
                        pasDesMarker.setPosition(geo[1], geo[0]);
                    } else {
                        //setup pickup
                        pasDesMarker = new QUpMarker.Builder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(geo[1])
                                .lon(geo[0])
                                .build();
                        Object marker = mQUpMap.addMarker(pasDesMarker);
                        pasDesMarker.setObject(marker);
                    }

                    break;
                }
                case Book.IN_CAR:
                {
                    if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                        callSubscribe("getTrackingDrv", mBook.getDriverUserId());
                        callSubscribe("subscribe", mBook.getDriverUserId());
                    }
                    // With no destination address, the route, the destination marker and the car's
                    // arrival title are all cleared.
                    if (mBook.getDestination() == null || TextUtils.isEmpty(mBook.getDestination().getAddress())) {
                        //clear old route
                        removeAllRoute();

                        //remove destination marker
                        if (pasDesMarker != null) {
                            pasDesMarker.remove();
                            pasDesMarker = null;
                        }

                        if (carMarker != null) {
                            carMarker.setTitle("");
                        }
                    } else {
                        //setup destination
                        geo = mBook.getDestination().getGeo();

                        //remove old marker
                        if (pasDesMarker != null) {
                            // In this branch the marker is always recreated rather than moved, so
                            // its icon becomes ic_des.
                            pasDesMarker.remove();
                        }
                        pasDesMarker = new QUpMarker.Builder<>()
                                .resId(R.drawable.ic_des)
                                .lat(geo[1])
                                .lon(geo[0])
                                .build();
                        Object marker = mQUpMap.addMarker(pasDesMarker);
                        pasDesMarker.setObject(marker);
                    }
                    break;
                }
                case Book.DROP_OFF:
                {
                    if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
                        callSubscribe("unSubscribe", mBook.getDriverUserId());
                    }
                    //remove route
                    removeAllRoute();

                    //remove marker car
                    if (carMarker != null) {
                        carMarker.remove();
                    }
                    carMarker = null;
                    vehicleMarker = null;

                    // ic_des marks a destination. Without one the pickup is shown with ic_psg, and
                    // setIcon updates an existing marker in either case.
                    int resID = R.drawable.ic_psg;
                    //setup destination
                    if (mBook.getDestination() == null || TextUtils.isEmpty(mBook.getDestination().getAddress())) {
                        //setup pickup
                        geo = mBook.getPickup().getGeo();
                    } else {
                        resID = R.drawable.ic_des;
                        geo = mBook.getDestination().getGeo();
                    }

                    if (pasDesMarker != null) {
                        pasDesMarker.setPosition(geo[1], geo[0]);
                        pasDesMarker.setIcon(resID);
                    } else {
                        pasDesMarker = new QUpMarker.Builder<>()
                                .resId(resID)
                                .lat(geo[1])
                                .lon(geo[0])
                                .build();
                        Object marker = mQUpMap.addMarker(pasDesMarker);
                        pasDesMarker.setObject(marker);
                    }
                    break;
                }
                default:
                {
                    //display pickup
                    geo = mBook.getPickup().getGeo();

                    if(pasDesMarker != null) {
                        pasDesMarker.setPosition(geo[1], geo[0]);
                    } else {
                        //setup pickup
                        pasDesMarker = new QUpMarker.Builder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(geo[1])
                                .lon(geo[0])
                                .build();
                        Object marker = mQUpMap.addMarker(pasDesMarker);
                        pasDesMarker.setObject(marker);
                    }

                    //remove marker car
                    if(carMarker != null)
                    {
                        carMarker.remove();
                    }
                    carMarker = null;
                    vehicleMarker = null;
                    break;
                }
            }

            // geo stays null for status 2 without a destination, which leaves the camera where it
            // is.
            if (geo != null) {
                animate(new LatLng(geo[1], geo[0]));
            }
        } catch (Exception ex) {
            // Exceptions are only logged, so a booking with missing locations leaves the map
            // partly updated instead of failing the screen.
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the fleet's icon, ft, masked phones and destination-edit flag for the vehicle type;
     * onGetFleetInfoResponse handles the reply.
     */
    private synchronized void getFleetInfo(String fleetId, String vehicleType, int pricingType){
        JSONObject json = ServiceUtils.getJSONGetIconOnMap(fleetId, vehicleType, pricingType);
        RequestEvent event = new RequestEvent(json, "getFleetInfo", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    /**
     * Fixed per instance: tencent when the device is in China, otherwise google. It is passed to
     * the directions request.
     */
    private String provider = DeviceDB.getInstance(this).isInChina() ? "tencent" : "google";
    /**
     * routeStart, routeEnd, statusBook and isMoveMap hold the latest request so the callback and
     * its retry can reuse them. statusBook lets the callback drop a route if the booking status
     * changed in the meantime.
     */
    private String routeStart;
    private String routeEnd;
    private int statusBook;
    private boolean isMoveMap;
    private void displayRoute(String locationStart, String locationEnd, boolean isMoveMap) {
        // Does nothing when either end is null.
        if (locationStart != null && locationEnd != null) {
            statusBook = mBook.getStatus();
            this.isMoveMap = isMoveMap;
            routeStart = locationStart;
            routeEnd = locationEnd;
            // While isDirectionError is false, directionsGG goes first. Once a failure has set it,
            // requests go straight to directions with the fleet id, map token and provider. Both
            // answer through directionResponseCallback.
            if (isDirectionError) {
                provideQUpLocationClient(isDirectionError).directions(DeviceDB.getInstance(this).getFleetId(),
                        DeviceDB.getInstance(this).getTokenMap(), routeStart, routeEnd, "android_v3_samplefleet",
                        null, false, provider, directionResponseCallback);
            } else {
                provideQUpLocationClient(isDirectionError).directionsGG(routeStart, routeEnd, false, directionResponseCallback);
            }
        }
    }

    private void removeAllRoute() {
        if (polyRoutes != null) {
            for (Object object : polyRoutes) {
                // addPolyline returns Object, so each entry is removed through whichever SDK's
                // polyline type it is; entries of other types are skipped.
                if (object instanceof Polyline) {
                    ((Polyline) object).remove();
                } else if (object instanceof com.tencent.mapsdk.raster.model.Polyline) {
                    ((com.tencent.mapsdk.raster.model.Polyline) object).remove();
                }
            }
        }
    }

    /**
     * Moves the map camera to the given position
     * @param latLng
     */
    private void animate(LatLng latLng) {
        if (mQUpMap != null) {
            mQUpMap.newLatLngZoom(latLng);
        }
    }

    /**
     * Result of the location permission dialogs started by setupMap's requestPermission. Only a
     * grant lets the map start location.
     */
    @Override
    public void onResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //only get location when permission granted
            mQUpMap.locationAccept();
        }
    }

    /**
     * Confirmed bookings show message, call and cancel, hide the wrong-passenger button, and show
     * the track link when the fleet allows it.
     */
    private void initConfirm(Book book){
        mContentButton.setVisibility(View.VISIBLE);
        mBtnMessage.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);
        if (FleetInfoDB.getInstance(this).isShowButtonTrack()) {
            btnLinkTrack.setVisibility(View.VISIBLE);
        } else {
            btnLinkTrack.setVisibility(View.GONE);
        }
        enableDriverInfo();
        enableCall();
        initBookInfo(book);
    }

    private void enableCall(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Only SIM state 5 leaves the call button usable. Any other state makes it unclickable and
        // dims it to 35% alpha.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            mBtnCall.setClickable(false);
            mBtnCall.setAlpha(0.35f);
        } else {
            mBtnCall.setClickable(true);
            mBtnCall.setAlpha(1.0f);
        }
    }

    /**
     * Status 5 layout: call and cancel are shown, while messaging, tracking and the
     * wrong-passenger button are hidden.
     */
    private void initConfirmPre(Book book){
        mContentButton.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnMessage.setVisibility(View.GONE);
        btnLinkTrack.setVisibility(View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);
        enableCall();
        enableDriverInfo();
        initBookInfo(book);
    }

    private void initInCar(Book book){
        mContentButton.setVisibility(View.VISIBLE);
        // Two flags: [0] shows the track link and [1] the wrong-passenger button. Call, cancel and
        // message are hidden while in the car.
        boolean[] isShow = FleetInfoDB.getInstance(this).isShowTrackAndWrongPsg();
        btnLinkTrack.setVisibility(isShow[0] ? View.VISIBLE : View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(isShow[1] ? View.VISIBLE : View.GONE);
        mBtnCall.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnMessage.setVisibility(View.GONE);
        enableDriverInfo();
        initBookInfo(book);
    }

    /**
     * Drop-off hides the whole action row, the track link and the wrong-passenger button, and
     * keeps the driver card.
     */
    private void initDropOff(Book book){
        mContentButton.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        btnLinkTrack.setVisibility(View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);
        enableDriverInfo();
        initBookInfo(book);
    }

    private void initBookInfo(Book book){
        //set view pickup and destination
        ((TextView)findById(R.id.tvPickupLocation)).setText(book.getPickup().getAddress());
        // The destination text is left unchanged when the booking has no destination address.
        if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress()))
        {
            ((TextView)findById(R.id.tvDestination)).setText(book.getDestination().getAddress());
        }
        // The pickup time is formatted in the pickup's timezone.
        final String pickUptime = DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
        ((TextView)findById(R.id.bookTime)).setText(pickUptime);
        ((TextView)findById(R.id.tvNote)).setText(book.getNote());
        // Flight line: airline and number are joined as Air X - 101, either one is shown alone, or
        // the line and its divider are hidden when both are empty.
        if(!TextUtils.isEmpty(book.getAirline()))
        {
            if (!TextUtils.isEmpty(book.getFlightNumber())) {
                ((TextView)findById(R.id.tvFlight2)).setText(String.format("%s - %s", book.getAirline(), book.getFlightNumber()));
            } else {
                ((TextView)findById(R.id.tvFlight2)).setText(book.getAirline());
            }
        } else {
            if (!TextUtils.isEmpty(book.getFlightNumber())) {
                ((TextView)findById(R.id.tvFlight2)).setText(book.getFlightNumber());
            } else {
                findById(R.id.tvFlight2).setVisibility(View.GONE);
                findById(R.id.viewF2).setVisibility(View.GONE);
            }
        }

        // A stored plate number means the driver details are already known. Otherwise, with a
        // driver assigned, drvInfo fetches them and onDriverInfoResponse fills the card.
        if (!TextUtils.isEmpty(book.getPlateNumber())) {
            initDriverInfo(book);
        } else if(!TextUtils.isEmpty(book.getDriverUserId())){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", book.getDriverUserId());
                RequestEvent event = new RequestEvent(jsonObject, "drvInfo", MyBookDetailActivity.this);
                callSocket(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills the driver card. Each image's progress bar is hidden whether the load succeeds or
     * fails, and a missing vehicle image falls back to image_default.
     */
    private void initDriverInfo(Book book)
    {
        ((TextView)findById(R.id.tvDriverNameCA)).setText(book.getDriverFirstName());
        ((TextView)findById(R.id.tvNumLikeCA)).setText(book.getLiked());

        ((TextView)findById(R.id.vehicleType)).setText(book.getPlateNumber());
        ((TextView)findById(R.id.vehicleModel)).setText(book.getVehicleModelAndMake());

        if (!TextUtils.isEmpty(book.getDriverAvatar())) {
            com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
                }
            };
            final String url = DeviceDB.getInstance(this).getImageUrl() + book.getDriverAvatar();
            mPicasso.load(url).noFade().into((RoundedImageView) ButterKnife.findById(this, R.id.avatarDriver), callback);
        } else {
            ButterKnife.findById(this, R.id.pbAvatarDriver).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(book.getVehicleAvatar())) {
            com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    findById(R.id.progressVehicle).setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    findById(R.id.progressVehicle).setVisibility(View.GONE);
                }
            };
            final String url = DeviceDB.getInstance(this).getImageUrl() + book.getVehicleAvatar();
            mPicasso.load(url).noFade().into((RoundedImageView) findById(R.id.imVehicle), callback);
        } else {
            ((RoundedImageView) findById(R.id.imVehicle)).setImageResource(R.drawable.image_default);
            findById(R.id.progressVehicle).setVisibility(View.GONE);
        }
    }

    private void enableDriverInfo()
    {
        mContentInfo.setVisibility(View.VISIBLE);
    }

    private void disEnableDriverInfo()
    {
        mContentInfo.setVisibility(View.GONE);
    }

    /**
     * Shared callback for both direction requests; on a non-OK status or a maps-URL failure it
     * retries itself through callDirectionMP.
     */
    private retrofit.Callback<DirectionResponse> directionResponseCallback = new retrofit.Callback<DirectionResponse>() {
        @Override
        public void success(DirectionResponse directionResponse, Response response) {
            try {
                if (directionResponse.getStatus().equals("OK")) {
                    // A reply for an earlier status is dropped, e.g. a route to the pickup
                    // arriving after the booking has moved to status 2.
                    if (statusBook == mBook.getStatus()) {
                        long duration = directionResponse.getDuration();
                        double distance = directionResponse.getDistance();
                        Log.e("TAG", "directions22 " + distance + " - " + duration);
                        //remove old route
                        removeAllRoute();
                        List<LatLng> lineOptions = new ArrayList<>();
                        List<LatLng> points = DirectionUtils.decodePolyLineDirection(directionResponse.getOverview_polyline());
                        lineOptions.addAll(points);

                        // The arrival title is duration times ft, passed to DateUtils.getMin; e.g.
                        // a duration of 600 and an ft of 1.5 give 900. It is skipped while ft is
                        // still -1.
                        if (ft >= 0) {
                            if (mBook.getStatus() == Book.CONFIRM ||
                                    mBook.getStatus() == Book.ARRIVED) {
                                Log.d(TAG, "onPostExecute CONFIRM");
                                carMarker.setTitle(DateUtils.getMin((long) (duration * ft), 0, MyBookDetailActivity.this));
                                carMarker.showInfoWindow();
                            } else if (mBook.getStatus() == Book.IN_CAR) {
                                Log.d(TAG, "onPostExecute IN_CAR");
                                carMarker.setTitle(DateUtils.getMin((long) (duration * ft), 0, MyBookDetailActivity.this));
                                carMarker.showInfoWindow();
                            }
                        }
                        // Old lines are removed before the new polyline is added and recorded in
                        // polyRoutes.
                        if (polyRoutes == null) {
                            polyRoutes = new ArrayList<>();
                        } else {
                            removeAllRoute();
                        }
                        PolylineOptions rectOptions = new PolylineOptions().addAll(lineOptions);
                        Object polyLine = mQUpMap.addPolyline(rectOptions);
                        polyRoutes.add(polyLine);
                        //move to center all marker
                        LatLng northeastL = directionResponse.getBounds().northeast;
                        LatLng southwestL = directionResponse.getBounds().southwest;

                        // The camera fits the route only when asked to and when the bounds have
                        // size in both directions; a box whose corners share a latitude or a
                        // longitude is skipped. An IllegalStateException from the fit is ignored.
                        if (isMoveMap && !(northeastL.latitude == southwestL.latitude) && !(northeastL.longitude == southwestL.longitude)) {
                            try {
                                mQUpMap.newLatLngBounds(directionResponse.getBounds());
                            } catch (IllegalStateException e) {
                            }
                        }
                    }
                } else {
                    // A non-OK status on the first request switches once to the fallback; after
                    // that, the status is shown in a toast.
                    if (!isDirectionError) {
                        callDirectionMP();
                    } else {
                        Messages.showToast(MyBookDetailActivity.this, MyBookDetailActivity.this.getString
                                (R.string.server_unavailable) + " Error Code: " + directionResponse.getStatus(), false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sets isDirectionError before the request, so this call and every later displayRoute use
        // the directions service.
        private void callDirectionMP() {
            isDirectionError = true;
            provideQUpLocationClient(isDirectionError)
                    .directions(DeviceDB.getInstance(MyBookDetailActivity.this).getFleetId(),
                            DeviceDB.getInstance(MyBookDetailActivity.this).getTokenMap(),
                            routeStart, routeEnd, "android_v3_samplefleet", null,
                            false, provider, directionResponseCallback);
        }

        @Override
        public void failure(RetrofitError error) {
            // Failures whose URL has the fixed maps prefix fall back to callDirectionMP. Others
            // are reported by HTTP status: 401 also refreshes the map token through getMapToken,
            // and 500 reports the server as unavailable. A failure with no response throws inside
            // the switch and shows the plain connection error.
            if (error.getUrl().startsWith("http://maps.google.cn/maps/api/")) {
                callDirectionMP();
            } else {
                try {
                    switch (error.getResponse().getStatus()) {
                        case 401:
                            getMapToken();
                            Messages.showToast(MyBookDetailActivity.this, getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                        case 500:
                            Messages.showToast(MyBookDetailActivity.this, getString(R.string.server_unavailable)
                                    + error.getResponse().getStatus(), false);
                            break;
                        default:
                            Messages.showToast(MyBookDetailActivity.this, getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                    }
                } catch (Exception ex) {
                    Messages.showToast(MyBookDetailActivity.this, R.string.error_connection, false);
                }
            }
        }
    };

}
