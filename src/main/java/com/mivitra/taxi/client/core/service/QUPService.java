package com.mivitra.taxi.client.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QUPService extends Service {

    /**
     * Event names used both to emit requests and to listen for server pushes and replies; the
     * request helpers listen for a reply under the same name they emit, so each value must match
     * the server's event name exactly.
     */
    public static final String ACTION_DRIVER_LOCATION_MOVE = "f3"; // nhan toa do tu serve tra ve

    public static final String ACTION_REGISTER = "register"; // server xac thuc client
    public static final String ACTION_REQUEST_BOOKING = "rq";
    public static final String ACTION_GET_LIST_CARD = "getListCard";

    public static final String ACTION_ESTIMATE_FARE = "eta";

    public static final String ACTION_UPDATE_DESTINATION = "updateBDestination"; // THay doi dia chi tao booking
    public static final String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg"; // THay doi dia chi tao booking tren server
    public static final String ACTION_UPDATE_DESTINATION_MD = "updateDestinationMD"; // THay doi dia chi

    public static final String ACTION_NO_DRIVER = "noDriver"; // khong tim thay driver trong vung
    public static final String ACTION_NEW_INBOX_PSG = "newInboxPsg"; // push thong bao
    public static final String ACTION_GET_LIST_BOOKING = "gListBooking"; // Lay danh sach booking
    public static final String ACTION_GET_LIST_ALL_BOOKING = "getLB"; // Booking & rai ve

    public static final String ACTION_GET_USER_INFO = "getUserInfo";

    public static final String ACTION_DRIVER_INFO = "drvInfo"; // Thong tin cua driver

    public static final String ACTION_INCIDENT = "incident"; // report su co
    public static final String ACTION_UN_SUBSCRIBE = "unSubscribe";
    public static final String ACTION_CANCEL_JOB = "cancel"; // job bi can
    public static final String ACTION_CANCEL_RESULT = "cancelResult";
    public static final String ACTION_NO_SHOW = "noShow";
    public static final String ACTION_ACCEPT_JOB = "accept"; // Job duoc nhan
    public static final String ACTION_ARRIVE_JOB = "arrive"; // tai xe toi noi
    public static final String ACTION_START_TRIPS = "startedTrip";
    public static final String ACTION_PICK_UP_JOB = "pickup"; // tai xe da pick up
    public static final String ACTION_DROP_OFF_JOB = "drop"; // tai xe da drop off
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_RATING = "rating";
    public static final String ACTION_SERVER_MSG = "serverMsg";
    public static final String ACTION_CONFIRM_PRE = "confirmed"; // confirm xe cho dat truoc
    public static final String ACTION_NOT_ME = "notMe";

    public static final String ACTION_LOG_OUT = "logout";
    public static final String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";

    public static final String ACTION_DO_ANY_THING = "doAnything";

    public static final String ACTION_UPDATE_TOKEN = "updateDeviceToken";
    public static final String ACTION_GET_VEHICLE_DRIVER = "re";
    public static final String ACTION_GET_TRACK_DRV = "getTrackingDrv";
    public static final String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";
    public static final String ACTION_FORCE_UPDATE = "forceUpdate";
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_EDIT_BOOK_CC = "editBooking";
    public static final String ACTION_SEND_MESSAGE = "chat";
    public static final String ACTION_GET_TOKEN = "getTokenMapProvider";
    public static final String ACTION_EDIT_PROFILE = "editProfile";
    public static final String ACTION_EDIT_PROFILE_ADDRESS = "editProfileAddressPax";
    public static final String ACTION_CHECK_PROMOTION_CODE = "checkPromotionCode";
    public static final String ACTION_GET_FLEET_INFO = "getFleetInfo";
    public static final String ACTION_SEND_EMAIL_APP = "sendMailApp";
    public static final String ACTION_READ_INBOX = "readInbox";
    public static final String ACTION_GET_INBOX = "getListInbox";
    public static final String ACTION_NEW_INBOX = "newInbox";
    public static final String ACTION_NEW_BOOK_CC = "nb";
    public static final String ACTION_UPDATE_BOOK_RESERVATION = "updateBooking";
    public static final String ACTION_CREATE_CREDIT_TOKEN = "createCreditToken";
    public static final String ACTION_UPDATE_CREDIT_TOKEN = "updateCreditToken";
    public static final String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
    public static final String ACTION_DELETE_INBOX = "deleteListInbox";
    public static final String ACTION_GET_PACKAGE_RATE = "getPackageRate";
    public static final String ACTION_SET_CARD_DEFAULT = "setCardDefault";
    public static final String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";
    public static final String ACTION_GET_CANCEL_AMOUNT = "getCancelAmount";
    public static final String ACTION_GET_ADDITIONAL_SERVICE = "getAdditionalService";
    public static final String ACTION_GET_FORCE_RATING = "getListForceRating";
    public static final String ACTION_EDIT_NOTE = "editNoteBooking";
    /**
     * Used in both directions: outgoing acks for pushed packets go through sendAckToServer, and
     * incoming acks for chat packets arrive here and are handled by onAck.
     */
    public static final String ACTION_ACK = "ack";

    private final String TAG = "QUPService";
    /**
     * Returned from onBind; bound clients cast it to LocalService and call getService to reach
     * this running instance.
     */
    private final IBinder mIBinder = new LocalService();
    /**
     * Reassigned by connect each time it rebuilds the connection, so code must read the field at
     * use time rather than keep its own reference to an earlier Socket.
     */
    private Socket socket;
    /**
     * Backed by a ConcurrentHashMap so socket callbacks, timer threads and callers can add and
     * remove entries without an outer lock; RequestEvent equality decides which entries count as
     * the same request.
     */
    private final Set<RequestEvent> mQueueRequest = Collections.newSetFromMap(new ConcurrentHashMap<RequestEvent, Boolean>());
    /**
     * Maps a chat packet id to its state: 0 while waiting for an ack, 1 once acked, -1 once timed
     * out; it is written only by the synchronized chat methods at the end of the class.
     */
    private HashMap<String, Integer> requestChatStack = new HashMap<>();
    /**
     * Keeps onCreate from building and injecting the plus() graph a second time into the same
     * instance.
     */
    private boolean mInjected;
    /**
     * Set when a register reply arrives (only on returnCode 1 in registration, on any reply in
     * reAuthorize) and cleared on every disconnect; while false, requests are queued even if the
     * socket itself is connected.
     */
    private boolean isAuthenticate;
    /**
     * Copied from the startByUser extra by connect. While true, the first connect runs
     * registration and reports back to the caller, and a disconnect or connect error before that
     * ends the attempt with returnCode -1; EVENT_CONNECT clears it.
     */
    private boolean isForceConnect;
    /**
     * Marks a disconnect the app expects, such as after the logout request, so the
     * EVENT_DISCONNECT listener consumes it and does not post a drop to bus subscribers; the
     * listener resets it afterwards.
     */
    private boolean isLogout;
    @Inject
    protected QUpNotificationManager mNotificationManager;

    @Inject
    protected Bus mBus;

    /**
     * Wipes the per-user tables: bookings, fares, revision settings, user info, recent locations
     * and receipts. DeviceDB and FleetInfoDB are not cleared here.
     */
    private static void clearAllUserInfo(Context context) {
        BookDB.getInstance(context).clear();
        FareLocationDB.getInstance(context).clear();
        FareNormalDB.getInstance(context).clear();
        FleetFareDB.getInstance(context).clear();
        RVSSettingDB.getInstance(context).clear();
        UserInfoDB.getInstance(context).clear();
        RecentLocationDB.getInstance(context).clear();
        ReceiptDB.getInstance(context).clear();
    }

    /**
     * Builds an initial, unconnected socket so the first connected() check in connect has an
     * object to query; connect replaces it with one built from the URL stored in DeviceDB. On a
     * URI error socket stays null.
     */
    public QUPService() {
        try {
            socket = IO.socket("https://dispatch.rideshare.example:443");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, which then runs onDestroy and closes the
        // socket.
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory :" + level);
        super.onTrimMemory(level);
    }

    /**
     * Supplies the module that extends the application graph in onCreate; being protected, a
     * subclass can return another module.
     */
    protected Object getModule() {
        return new QUpServiceModule();
    }

    /**
     * Declares QUPService as an injection target on top of ActivityModule's bindings, which supply
     * the bus and notification manager.
     */
    @dagger.Module(injects = {QUPService.class}, addsTo = ActivityModule.class)
    public static class QUpServiceModule {
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Injection must finish before mBus.register below, which uses the injected bus; the flag
        // keeps a repeated call from injecting again.
        if (!mInjected) {
            ((PsgApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
            mInjected = true;
        }
        // Paired with the unregister in onDestroy, so the bus stops holding this service once it
        // is destroyed.
        mBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand: " + flags + " - " + startId);

        //Uu tien dung Activity thay de truyen QUPListener.
        UserInfo userInfo = UserInfoDB.getInstance(QUPService.this).getPassengerInfo();
        if (userInfo != null) {
            // Login info
            JSONObject loginInfo = ServiceUtils.getJSONAuthorise(userInfo, QUPService.this);
            try {
                // verifyCode "1" is added to the authorize payload here and again in reAuthorize
                // before register is emitted.
                loginInfo.put("verifyCode", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This local shadows the field of the same name; connect copies the value into the
            // field only when it rebuilds the socket.
            boolean isForceConnect = false;
            // Android passes a null intent when it recreates a START_STICKY service, so such a
            // restart connects without a forced registration and relies on reAuthorize.
            if (intent != null) {
                isForceConnect = intent.getBooleanExtra("startByUser", false);
            }
            // The current screen from PsgActivity.getInstance() becomes the register callback;
            // connect uses it on forced-connect failures and, when already connected, to answer a
            // splash screen.
            connect(loginInfo, PsgActivity.getInstance(), isForceConnect);
        } else {
            // log out
            try {
                // Only a splash screen waits for a register reply here; it gets returnCode 2, the
                // value this service sends when no passenger is stored.
                if (PsgActivity.getInstance() instanceof SplashActivity) {
                    PsgActivity.getInstance().onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 2));
                }
                clearAllUserInfo(QUPService.this);
            } catch (Exception e) {
                Log.e(TAG, "Login loi ");
            }
        }
        Log.d(TAG, "onCreate");
        // START_STICKY asks Android to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return android.app.Service.START_STICKY;
    }

    /**
     * Connects only when the socket is not already connected. In that case it closes the old
     * socket (its listeners dropped, its reconnection stopped) and builds a new socket from the
     * stored server URL, so handlers are never registered twice. If already connected, a splash
     * screen gets an immediate success reply.
     */
    public void connect(final Object loginObj, final QUpListener callBack, final boolean forceConnect) {
        if (!socket.connected()) {
            try {
                // Stored in the field because the listeners below read isForceConnect when their
                // events arrive, not when connect was called.
                isForceConnect = forceConnect;
                disconnect();
                socket = IO.socket(DeviceDB.getInstance(QUPService.this).getServer());
                socket.off();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "connected !!!");
                    // Removes itself so a later connect event on this socket cannot trigger
                    // registration again; later reconnects go through the EVENT_RECONNECT listener
                    // added just below.
                    socket.off(Socket.EVENT_CONNECT);
                    // A user-started connect does a full registration that answers callBack; any
                    // other connect re-authorizes with the stored login and answers nobody
                    // directly.
                    if (isForceConnect) {
                        isForceConnect = false;
                        registration(loginObj, ACTION_REGISTER, callBack);
                    } else {
                        LogDebug("", "EVENT_CONNECT EVENT_RECONNECT !!!");
                        reAuthorize();
                    }
                    // Added only after the first connect succeeds, so each later automatic
                    // reconnect runs reAuthorize, which must succeed before queued requests are
                    // replayed.
                    socket.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            LogDebug("", "EVENT_RECONNECT !!!");
                            reAuthorize();
                        }
                    });
                }
            }).on("event", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "server received data !!!");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_DISCONNECT !!!");
                    // Any drop invalidates the session, so requests made from now on queue until a
                    // register reply arrives again.
                    isAuthenticate = false;
                    if (!isLogout) {
                        LogDebug("", "EVENT_DISCONNECT !!! !isLogout");
                        mBus.post(new SocketEvent(Socket.EVENT_DISCONNECT));
                    } else {
                        LogDebug("", "EVENT_DISCONNECT !!! isLogout");
                        isLogout = false;
                    }
                    // A drop before the first forced connect succeeds is treated as final: the
                    // socket is torn down and the caller gets returnCode -1.
                    if (isForceConnect) {
                        try {
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_ERROR !!!");
                }
            }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_MESSAGE !!!");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_CONNECT_ERROR !!!");
                    // Same rule as for EVENT_DISCONNECT: before a forced connect succeeds, a
                    // connect error tears the socket down and the caller gets returnCode -1.
                    if (isForceConnect) {
                        try {
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_CONNECT_TIMEOUT !!!");
                }
            }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECT_ERROR !!!");
                    // A failed reconnect attempt is reported to bus subscribers as a disconnect.
                    mBus.post(new SocketEvent(Socket.EVENT_DISCONNECT));
                }
            }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECT_FAILED !!!");
                }
            }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECT_ATTEMPT !!!");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECTING !!!");
                    // Posts a reconnecting event to bus subscribers on each reconnect attempt.
                    mBus.post(new SocketEvent(Socket.EVENT_RECONNECTING));
                }
            }).on(ACTION_CANCEL_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Pushed booking events follow one pattern: read the packet id and ack it
                    // first, then hand the payload or its info object to HandleServerAction. A
                    // missing id throws before anything happens, so there is no ack and no update;
                    // a missing info key leaves the packet acked but unhandled.
                    LogDebug(ACTION_CANCEL_JOB, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onCancelJob(response.getJSONObject("info"), QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_CANCEL_RESULT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_CANCEL_RESULT, args[0]);
                    // The cancel result carries no packet id and is not acked; onCancelResult
                    // handles it.
                    onCancelResult(args[0]);
                }
            }).on(ACTION_ARRIVE_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_ARRIVE_JOB, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onArrived(response, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_ACCEPT_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_ACCEPT_JOB, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        // Passes 0 as the confirm time; the confirmed event further down uses the
                        // same handler with a time taken from paxAppAlert.
                        HandleServerAction.onAcceptJob(response.getJSONObject("info"), 0, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_PICK_UP_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_PICK_UP_JOB, args[0]);
                    // This payload is treated as the booking id itself, not a JSON object, and no
                    // ack is sent for it.
                    onPickUpJob(args[0]);
                }
            }).on(ACTION_DROP_OFF_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_DROP_OFF_JOB, args[0]);
                    onDropOffJob(args[0]);
                }
            }).on(ACTION_NO_SHOW, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_NO_SHOW, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onNoShowJob(response, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_COMPLETE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_COMPLETE, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));

                        HandleServerAction.onCompleteJob(
                                response.getJSONObject("info"),
                                QUPService.this,
                                mNotificationManager,
                                false
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_SEND_MESSAGE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_SEND_MESSAGE, args[0]);
                    // The ack for a chat message is sent inside onMessageReceiver, with a
                    // chat-shaped payload instead of a bare id.
                    onMessageReceiver(args[0]);
                }
            }).on(ACTION_NO_DRIVER, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_NO_DRIVER, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onNoDriver(response, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_UPDATE_DESTINATION, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_UPDATE_DESTINATION, args[0]);
                    // true selects the edit_booking_by_driver text; the MD variant below passes
                    // false and gets the edit_booking_by_dispatcher text, with the same storage
                    // update.
                    onUpdateDestination(args[0], true);
                }
            }).on(ACTION_UPDATE_DESTINATION_MD, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_UPDATE_DESTINATION_MD, args[0]);
                    onUpdateDestination(args[0], false);
                }
            }).on(ACTION_INCIDENT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_INCIDENT, args[0]);
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onIncident(response.getJSONObject("info"), QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_EDIT_BOOK_CC, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogDebug(ACTION_EDIT_BOOK_CC, args[0]);
                    onEditBookCC(args[0]);
                }
            }).on(ACTION_DUPLICATED_ACCOUNT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A duplicated-account push ends this session: bus subscribers are told, the
                    // per-user tables are wiped and the socket is closed.
                    LogDebug(ACTION_DUPLICATED_ACCOUNT, "");
                    isLogout = true;
                    mBus.post(new SocketEvent(ACTION_DUPLICATED_ACCOUNT));
                    clearAllUserInfo(QUPService.this);
                    disconnect();
                }
            }).on(ACTION_ACK, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Acks come only for packets this client sent; onAck acts on chat packets
                    // alone.
                    LogDebug(ACTION_ACK, args[0].toString());
                    onAck(args[0]);
                }
            }).on(ACTION_NEW_INBOX, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_NEW_INBOX", args[0].toString());
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        // Hands over the whole payload, not its info object, unlike the booking
                        // events above.
                        HandleServerAction.onNewInbox(args[0], QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_NEW_BOOK_CC, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_NEW_BOOK_CC", args[0].toString());
                    onNewBookCC(args[0]);
                }
            }).on(ACTION_UPDATE_BOOK_RESERVATION, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_UPDATE_BOOK", args[0].toString());
                    onUpdateReservation(args[0]);
                }
            }).on(ACTION_DRIVER_LOCATION_MOVE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_DRIVER_LOCATION", args[0].toString());
                    JSONObject response = ((JSONObject) args[0]);
                    // Not acked, unlike booking events; Gson maps the JSON fields onto
                    // UpdateLocationEvent by name and the result is posted directly.
                    UpdateLocationEvent event = new Gson().fromJson(response.toString(), UpdateLocationEvent.class);
                    mBus.post(event);
                }
            }).on(ACTION_CONFIRM_PRE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_CONFIRM_PRE", args[0].toString());
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        int confirmTime = 0;
                        try {
                            // paxAppAlert is multiplied by 60 and truncated: 2.5 becomes 150. If
                            // the key is missing, confirmTime stays 0 and the booking is still
                            // handled as accepted.
                            confirmTime = (int) (response.getDouble("paxAppAlert") * 60);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandleServerAction.onAcceptJob(response.getJSONObject("info"), confirmTime, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_START_TRIPS, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_START_TRIPS", args[0].toString());
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        sendAckToServer(response.getString("id"));
                        HandleServerAction.onStartTrips(response, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_DO_ANY_THING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_DO_ANY_THING", args[0].toString());
                    JSONObject response = ((JSONObject) args[0]);
                    try {
                        // Only the kickOut action is acted on and any other action is ignored;
                        // code is optional and is posted as null when absent, and a missing action
                        // key throws and is only printed.
                        if (response.getString("action").equals("kickOut")) {
                            isLogout = true;
                            String msg = null;
                            if (response.has("code")) {
                                msg = response.getString("code");
                            }
                            mBus.post(new SocketEvent(ACTION_DO_ANY_THING, msg));
                            clearAllUserInfo(QUPService.this);
                            disconnect();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_FORCE_UPDATE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_FORCE_UPDATE");
                    onForceUpdate(args[0]);
                }
            }).on(ACTION_GET_TOKEN, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject response = ((JSONObject) args[0]);
                        // Only code 1 stores the new map token; other codes are logged and nothing
                        // is stored.
                        if (response.getInt("code") == 1) {
                            DeviceDB.getInstance(QUPService.this).addMapToken(response.getString("tokenMapProvider"));
                        }
                        Log.e(TAG, "ACTION_GET_TOKEN" + args[0].toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // All listeners are attached before connect() so no early event arrives without a
            // handler.
            socket.connect();
        } else {
            // With a null login nothing is answered; otherwise the reply has the same shape as a
            // successful register, with this build's VERSION_NAME as currentRev.
            if (loginObj != null) {
                Log.e(TAG, "ACTION_REGISTER: inconnect");
                try {
                    if (PsgActivity.getInstance() instanceof SplashActivity) {
                        callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 1).put("currentRev", BuildConfig.VERSION_NAME));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * off() runs before disconnect() so that the disconnect event reaches no listener, including
     * the UI notification; the flags that listener would reset are reset here.
     */
    public void disconnect() {
        // Called by connect before rebuilding and by the logout, kick-out and error paths; the
        // Socket object is kept, so later connected() checks return false until connect replaces
        // it.
        isAuthenticate = false;
        isLogout = false;
        socket.off();
        socket.disconnect();
    }

    /**
     * Re-sends register with the stored login after a connect or reconnect the user did not start,
     * and acts on the reply itself rather than through a caller's callback. With no stored
     * passenger it only posts EVENT_RECONNECT.
     */
    private void reAuthorize() {
        try {
            final UserInfo userInfo = UserInfoDB.getInstance(QUPService.this).getPassengerInfo();
            if (userInfo != null) {
                // Login info
                JSONObject loginInfo = ServiceUtils.getJSONAuthorise(userInfo, QUPService.this);
                loginInfo.put("verifyCode", "1");
                // One-shot listener that removes itself on the first register reply;
                // isAuthenticate is set before the return code is checked, so the callSocket
                // requests made below are emitted instead of queued.
                socket.on(ACTION_REGISTER, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        socket.off(ACTION_REGISTER);
                        isAuthenticate = true;
                        Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + args[0].toString());
                        try {
                            JSONObject response = (JSONObject) args[0];
                            int returnCode = response.getInt("returnCode");
                            // returnCode 10 ends the session: the server's msg is posted under
                            // ACTION_SERVER_MSG, user data is wiped and the socket is closed.
                            if (returnCode == 10) {
                                LogDebug(ACTION_SERVER_MSG, "");
                                isLogout = true;
                                mBus.post(new SocketEvent(ACTION_SERVER_MSG, response.getString("msg")));
                                clearAllUserInfo(QUPService.this);
                                disconnect();
                            } else if (returnCode == 1) {
                                Gson gson = new Gson();
                                RVSSetting rvsSetting = gson.fromJson(response.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                                RVSSetting localRVSSetting = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();
                                // This userInfo is the server's info object and shadows the stored
                                // passenger read above; getAllUserInfo copies its identity fields.
                                UserInfo userInfo = gson.fromJson(response.getJSONObject("info").toString(), UserInfo.class);
                                // Full user info is fetched only if no revision settings are
                                // stored, the server's settings differ from the stored ones, or no
                                // payment methods are cached; its callback only logs, because no
                                // screen waits on this path.
                                if (localRVSSetting == null || rvsSetting.isChanged(localRVSSetting)
                                        || FleetInfoDB.getInstance(QUPService.this).getListPaymentMethod() == null) {
                                    getAllUserInfo(userInfo, rvsSetting, new QUpListener() {
                                        @Override
                                        public void onSocketResponse(String action, Object object) {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: getAllUserInfo");
                                        }

                                        @Override
                                        public void onRequestNetworkError() {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: getAllUserInfo onRequestNetworkError");
                                        }
                                    }, response.getString("currentRev"));
                                }
                                mBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
                                // Bookings are refreshed only when some are stored locally;
                                // callQueueRequest then replays requests made while disconnected.
                                if (BookDB.getInstance(QUPService.this).isNotEmpty()) {
                                    getListBooking();
                                }
                                callQueueRequest();
                            } else {
                                // Any other code is posted with EVENT_RECONNECT and the socket is
                                // closed; only code 3 also wipes stored user data.
                                mBus.post(new SocketEvent(Socket.EVENT_RECONNECT, returnCode));
                                if (3 == returnCode) {
                                    clearAllUserInfo(QUPService.this);
                                }
                                disconnect();
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse still posts a plain EVENT_RECONNECT, the
                            // same event the success path posts.
                            mBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
                            e.printStackTrace();
                        }
                    }
                });
                Log.i(TAG, "EVENT_RECONNECT SEND: " + loginInfo.toString());
                // The emitted array is [payload, action name], the same shape every emit in this
                // service uses; the Ack callback only logs.
                socket.emit(ACTION_REGISTER, new Object[]{loginInfo, ACTION_REGISTER}, new Ack() {
                    @Override
                    public void call(Object... args) {
                        JSONObject obj = (JSONObject) args[0];
                        Log.e(TAG, "EVENT_RECONNECT Ack :" + obj);
                    }
                });
            } else {
                mBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
            }
        } catch (Exception wException) {
            wException.printStackTrace();
        }
    }

    /**
     * One timer shared by all requests: arming a timeout cancels the previous one, so only the
     * request that armed it last can report a timeout, and any reply stops it through cancelTimer.
     */
    private Timer longTimer;

    /**
     * With a null callBack nothing is armed and any existing timer keeps running. When the timer
     * fires, the matching request leaves the queue and its reply listener is removed before
     * onRequestNetworkError runs, so a late reply is not also delivered.
     */
    synchronized void setupTimeout(final QUpListener callBack, final String action, long time) {
        Log.e(TAG, "TimerTimeout setupTimeout action :" + action);
        if (callBack != null) {
            if (longTimer != null) {
                longTimer.cancel();
                longTimer = null;
            }
            longTimer = new Timer();
            longTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "TimerTimeout schedule action :" + action);
                    // A null action, as passed by callSocketWithoutOn, skips both removals;
                    // off(action) removes every listener for that event name, including one
                    // registered by another pending request with the same action.
                    if (socket != null && action != null) {
                        RequestEvent event = new RequestEvent(action, callBack);
                        if (mQueueRequest.contains(event)) {
                            mQueueRequest.remove(event);
                        }
                        // xoa listen
                        socket.off(action);
                    }
                    // Runs on the Timer's own thread, not the thread that made the request.
                    callBack.onRequestNetworkError();
                    longTimer.cancel();
                    longTimer = null;
                }
            }, time);
        }
    }

    /**
     * isLogout is set before the request so a disconnect that follows is not reported as a drop,
     * and reset on network error. On success the caller gets a null payload, and the user tables
     * are cleared after its callback returns.
     */
    public void logOut(final QUpListener callBack) {
        isLogout = true;
        callSocket(new JSONObject(), ACTION_LOG_OUT, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object object) {
                callBack.onSocketResponse(action, null);
                clearAllUserInfo(QUPService.this);
            }

            @Override
            public void onRequestNetworkError() {
                isLogout = false;
                callBack.onRequestNetworkError();
            }
        });
    }

    /**
     * Stops whichever timeout is armed at the moment; reply listeners call it on any reply,
     * whichever request armed the timer.
     */
    private void cancelTimer() {
        Log.e(TAG, "TimerTimeout cancelTimer");
        if (longTimer != null) {
            longTimer.cancel();
            longTimer = null;
        }
    }

    /**
     * Iterates over a copy, because callSocket can add the same event back to mQueueRequest when
     * the socket has dropped again.
     */
    private synchronized void callQueueRequest() {
        if (!mQueueRequest.isEmpty()) {
            Set<RequestEvent> localEvent = new HashSet<>(mQueueRequest);
            for (RequestEvent event : localEvent) {
                mQueueRequest.remove(event);
                final String action = event.getAction();
                final QUpListener callBack = event.getListener();
                // Replay always goes through callSocket, so each request gets a reply listener and
                // a fresh timeout even if it was first queued by callSocketWithoutError or
                // callSocketWithoutOn.
                callSocket(event.getObject(), action, callBack);
                Log.d(TAG, "Call Queue Request: " + action);
            }
        }
    }

    /***
     * @param obj      Object
     * @param action   String
     * @param callBack QUpListener
     * @usage: call API
     */
    public void callSocket(final Object obj, final String action, final QUpListener callBack) {
        // Not ready: the request is queued and a 5000 ms timeout armed; if no register reply comes
        // within that time, the caller gets onRequestNetworkError and the entry leaves the queue.
        if (!socket.connected() || !isAuthenticate) {
            setupTimeout(callBack, action, 5000);
            RequestEvent event = new RequestEvent(obj, action, callBack);
            // Removing an equal entry before adding lets the newest payload and callback replace
            // the old one; Set.add alone would keep the older entry.
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
        } else {
            // The listener is attached before the emit so a fast reply is not missed, and it
            // removes itself on the first event under this name.
            socket.on(action, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket.off(action);
                    // cancel timer
                    cancelTimer();
                    // A null callBack is allowed; the reply is then consumed and dropped.
                    if (callBack != null) {
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                            // Only the first reply argument reaches the callback; a reply with no
                            // arguments is passed as null.
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
                    }
                }
            });
            // obj must be non-null here because its toString is logged before the emit.
            Log.i(TAG, "SEND callSocket: action : " + action + " - " + obj.toString());
            // The 15000 ms timeout is armed after the listener and before the emit, so it covers
            // the whole round trip.
            setupTimeout(callBack, action, 15000);
            socket.emit(action, new Object[]{obj, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject obj = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + obj);
                }
            });
        }
    }

    /**
     * Like callSocket but never arms a timeout: if the server does not answer or the session never
     * authenticates, the caller hears nothing, and a queued request waits until a later register
     * replays it.
     */
    public void callSocketWithoutError(final Object obj, final String action, final QUpListener callBack) {
        if (!socket.connected() || !isAuthenticate) {
            RequestEvent event = new RequestEvent(obj, action, callBack);
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
        } else {
            socket.on(action, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket.off(action);
                    if (callBack != null) {
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
                    }
                }
            });
            Log.i(TAG, "SEND callSocketWithoutError: action : " + action + " - " + obj.toString());
            socket.emit(action, new Object[]{obj, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject obj = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + obj);
                }
            });
        }
    }

    /**
     * Emits without waiting for a reply event. The timeout is passed a null action, so when it
     * fires it removes no listener; a queued cancel is dropped from the queue before the error is
     * reported. Once connected, only cancel emits get a timeout, and that timer is stopped by
     * onCancelResult.
     */
    public void callSocketWithoutOn(Object obj, final String action, final QUpListener callBack) {
        if (!socket.connected() || !isAuthenticate) {
            // For actions other than cancel the caller's own callback is armed, so its
            // onRequestNetworkError fires after 5000 ms while the request stays queued and can
            // still be sent later.
            setupTimeout(callBack == null || !action.equals(ACTION_CANCEL_JOB) ? callBack : new QUpListener() {
                @Override
                public void onSocketResponse(String action, Object object) {
                }

                @Override
                public void onRequestNetworkError() {
                    // The removal key is built from action and callBack only, without the payload.
                    mQueueRequest.remove(new RequestEvent(action, callBack));
                    callBack.onRequestNetworkError();
                }
            }, null, 5000);
            RequestEvent event = new RequestEvent(obj, action, callBack);
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
        } else {
            Log.i(TAG, "SEND callSocketWithoutOn: action : " + action + " - " + obj.toString());
            if (action.equals(ACTION_CANCEL_JOB)) {
                setupTimeout(callBack, null, 15000);
            }
            socket.emit(action, new Object[]{obj, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject obj = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + obj);
                }
            });
        }
    }

    /**
     * Runs the first register of a user-started connect. It never queues and arms no timeout:
     * without a connected socket the caller gets onRequestNetworkError at once, and afterwards
     * only the register reply or connect/disconnect events answer it.
     */
    public void registration(final Object obj, final String action, final QUpListener callBack) {
        if (!socket.connected()) {
            if (callBack != null) {
                callBack.onRequestNetworkError();
            }
        } else {
            socket.on(action, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket.off(action);
                    JSONObject registerResult = (JSONObject) args[0];
                    LogDebug("RECEIVE", registerResult);
                    try {
                        // Success stores the server's image, tracking and map token values, starts
                        // a booking refresh and replays the queue; any other code reaches the
                        // caller unchanged, with isAuthenticate left false.
                        if (registerResult.getInt("returnCode") == 1) {
                            String currentRev = registerResult.getString("currentRev");
                            isAuthenticate = true;
                            Gson gson = new Gson();
                            UserInfo info = gson.fromJson(registerResult.getJSONObject("info").toString(), UserInfo.class);
                            // obj must be the JSON login payload with a deviceToken key; the token
                            // is taken from what was sent, not from the reply.
                            info.setDeviceToken(((JSONObject) obj).getString("deviceToken"));

                            RVSSetting rvsSetting = gson.fromJson(registerResult.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                            String imageUrl = null;
                            // Each optional key is passed to DeviceDB as null when absent.
                            if (registerResult.has("imagesUrl")) {
                                imageUrl = registerResult.getString("imagesUrl");
                            }
                            String trackUrl = null;
                            if (registerResult.has("trackUrl")) {
                                trackUrl = registerResult.getString("trackUrl");
                            }
                            String tokenMapProvider = null;
                            if (registerResult.has("tokenMapProvider")) {
                                tokenMapProvider = registerResult.getString("tokenMapProvider");
                            }
                            DeviceDB.getInstance(QUPService.this).addImageUrl(imageUrl, tokenMapProvider, trackUrl);
                            RVSSetting localRVSSetting = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();

                            // get list book
                            getListBooking();

                            // No stored settings or changed settings mean fetching full user info,
                            // whose callback then answers the caller; otherwise the new settings
                            // are saved and the caller is answered at once with returnCode 1 and
                            // currentRev. The user-info request arms the shared timer after
                            // getListBooking, replacing the booking list's timeout.
                            if (localRVSSetting == null || rvsSetting.isChanged(localRVSSetting)) {
                                getAllUserInfo(info, rvsSetting, callBack, currentRev);
                            } else {
                                RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                                if (callBack != null) {
                                    callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                                }
                            }
                            // Runs only after a successful register, after both fetches above were
                            // emitted.
                            callQueueRequest();
                        } else {
                            if (callBack != null) {
                                callBack.onSocketResponse(action, registerResult);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            LogDebug("registration SEND - action :" + action, obj);
            socket.emit(action, new Object[]{obj, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject obj = (JSONObject) args[0];
                    LogDebug("Ack", obj);
                }
            });
        }
    }

    /**
     * Fetches the full passenger profile and writes it to the recent-location, revision, fleet and
     * user tables. User id, device token, fleet id and phone format are copied from the given info
     * onto the parsed profile, and the caller gets returnCode 1 with currentRev only after every
     * table is written.
     */
    private void getAllUserInfo(final UserInfo userInfo, final RVSSetting rvsSetting, final QUpListener callBack, final String currentRev) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("userId", userInfo.getUserId());
        data.put("fleetId", userInfo.getFleetId());
        callSocket(data, ACTION_GET_USER_INFO, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    socket.off(action);
                    Gson gson = new Gson();
                    UserInfo psgInfo = gson.fromJson(object.toString(), UserInfo.class);
                    psgInfo.setUserId(userInfo.getUserId());
                    psgInfo.setDeviceToken(userInfo.getDeviceToken());
                    psgInfo.setFleetId(userInfo.getFleetId());
                    psgInfo.setPhoneFormat(userInfo.getPhoneFormat());
                    RecentLocationDB.getInstance(QUPService.this).addHomeAndFrequentLocation(psgInfo.getHomeAddressModel(), psgInfo.getFrequentAddress());
                    RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                    FleetInfoDB.getInstance(QUPService.this).addFleetInfo(psgInfo.getFleetInfo());
                    UserInfoDB.getInstance(QUPService.this).addPassengerInfo(psgInfo);
                    if (callBack != null) {
                        callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestNetworkError() {
                if (callBack != null) {
                    callBack.onRequestNetworkError();
                }
            }
        });
    }

    private void getListBooking() {
        JSONObject object = ServiceUtils.getJSONGetListBook(20, 0);
        callSocket(object, ACTION_GET_LIST_ALL_BOOKING, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    // Clearing first makes the reply a full replacement of the stored bookings and
                    // reservations; an empty array adds nothing.
                    BookDB.getInstance(QUPService.this).clear();
                    // Book needs its BookingTypeAdapter to parse; the same Gson instance parses
                    // both arrays.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
                    JSONArray listBooking = ((JSONObject) object).getJSONArray("booking");
                    if (listBooking.length() > 0) {
                        List<Book> bookingList = gson.fromJson(listBooking.toString(), new TypeToken<List<Book>>() {
                        }.getType());
                        BookDB.getInstance(QUPService.this).addListBooking(bookingList);
                        // Each parsed list is checked against the booking shown in
                        // MyBookDetailActivity, if that screen is current.
                        refreshBookDetail(bookingList);
                    }
                    JSONArray listReservation = ((JSONObject) object).getJSONArray("reservation");
                    if (listReservation.length() > 0) {
                        List<Book> reserList = gson.fromJson(listReservation.toString(), new TypeToken<List<Book>>() {
                        }.getType());
                        BookDB.getInstance(QUPService.this).addListBooking(reserList);
                        refreshBookDetail(reserList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A timeout is ignored, and the stored bookings stay as they were, since the table is
            // cleared only when a reply arrives.
            @Override
            public void onRequestNetworkError() {
            }
        });
    }

    /**
     * Posts an UpdateBookEvent for the first booking whose id matches the one on the detail
     * screen; on any other screen nothing is posted, and any exception is caught and printed.
     */
    private void refreshBookDetail(List<Book> bookList) {
        try {
            if (PsgActivity.getInstance() instanceof MyBookDetailActivity) {
                Book currentBook = ((MyBookDetailActivity) PsgActivity.getInstance()).getBook();
                for (Book book : bookList) {
                    if (book.getBookId().equals(currentBook.getBookId())) {
                        mBus.post(new UpdateBookEvent(book));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When NumberUtils.isOlderVersion(minRevSupport, this build's version name) is true, bus
     * subscribers get EVENT_RECONNECT with code 7; whenever minRevSupport parses, the socket is
     * then closed.
     */
    private void onForceUpdate(Object object) {
        try {
            Log.d(TAG, "onForceUpdate: " + object.toString());
            String minRevSupport = ((JSONObject) object).getString("minRevSupport");
            if (NumberUtils.isOlderVersion(minRevSupport, BuildConfig.VERSION_NAME)) { // can update version
                mBus.post(new SocketEvent(Socket.EVENT_RECONNECT, 7));
            }
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a booking already stored is updated; an unknown id is ignored. The status is set to
     * IN_CAR both in BookDB and on the in-memory object, so the object passed to the notification
     * carries the new status.
     */
    private void onPickUpJob(Object object) {
        String bookId = String.valueOf(object);
        Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
        if (book != null) {
            BookDB.getInstance(QUPService.this).updateStatus(bookId, Book.IN_CAR);
            book.setStatus(Book.IN_CAR);
            String message = getString(R.string.booking_status_description, getString(R.string.status_pickup));
            mNotificationManager.pushNotificationBook(book, message);
        }
    }

    /**
     * The destination in the payload replaces the stored one and the status becomes DROP_OFF, both
     * on the object and in BookDB, before the notification is pushed; unknown ids are ignored.
     */
    private void onDropOffJob(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            String bookId = response.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation bookingLocation = gson.fromJson(response.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(bookingLocation);
                book.setStatus(Book.DROP_OFF);
                BookDB.getInstance(QUPService.this).updateStatusDropOff(bookId, bookingLocation);
                String message = getString(R.string.booking_status_description, getString(R.string.status_drop_off));
                mNotificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isFromDriver only picks the notification text; the destination update is the same for both
     * events.
     */
    private void onUpdateDestination(Object arg, boolean isFromDriver) {
        JSONObject response = (JSONObject) arg;
        try {
            String bookId = response.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation bookingLocation = gson.fromJson(response.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(bookingLocation);
                BookDB.getInstance(QUPService.this).updateDestination(bookId, bookingLocation);
                String message;
                if (isFromDriver) {
                    message = getString(R.string.edit_booking_by_driver);
                } else {
                    message = getString(R.string.edit_booking_by_dispatcher);
                }
                mNotificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An ack carries only the packet id and expects no reply; with a null callback no timeout is
     * armed, and while offline the ack is queued and later replayed through callSocket.
     */
    private void sendAckToServer(String idPacket) {
        callSocketWithoutOn(idPacket, ACTION_ACK, null);
    }

    /**
     * Only code 1 is acted on: the armed timeout is stopped, the booking's reminder and record are
     * deleted, and the raw response is posted. Other codes change nothing, so a cancel's 15000 ms
     * timeout keeps running and can still report an error.
     */
    private void onCancelResult(Object object) {
        try {
            JSONObject response = (JSONObject) object;
            int code = response.getInt("code");
            if (code == 1) {
                cancelTimer();
                String bookId = response.getString("bookId");
                HandleServerAction.deleteRemind(QUPService.this, bookId);
                BookDB.getInstance(QUPService.this).deleteBooking(bookId);
                mBus.post(new CancelResponseEvent(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles incoming chat for stored bookings only. The message takes the packet id and the
     * receive time formatted for display, is stored under the booking, posted on the bus and
     * notified; the ack is then built from the booking's driver and fleet fields plus the packet
     * id.
     */
    private void onMessageReceiver(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            String bookId = response.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                String body = response.getString("body");
                String packetID = response.getString("id");
                String reservationTime = DateUtils.formatDatePickUpTime(new Date());
                reservationTime = DateUtils.formatDate(reservationTime, QUPService.this);
                Message message = new Message(packetID, false, body, reservationTime, 1);
                message.setBookId(bookId);
                BookDB.getInstance(QUPService.this).addMessageReceiver(message, bookId);
                mBus.post(message);
                mNotificationManager.pushNotificationMessage(bookId, body);
                // send ACK to serve
                JSONObject json = ServiceUtils.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), bookId, book.getDriverPhone(), null, packetID);
                callSocketWithoutOn(json, ACTION_ACK, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acks before handling, so a payload without info is acked but not applied.
     */
    private void onEditBookCC(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            sendAckToServer(response.getString("id"));
            JSONObject info = response.getJSONObject("info");
            HandleServerAction.onEditBookCC(info, QUPService.this, mNotificationManager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as onEditBookCC: ack first, then the update.
     */
    private void onUpdateReservation(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            sendAckToServer(response.getString("id"));
            JSONObject info = response.getJSONObject("info");
            HandleServerAction.onUpdateBookReservation(info, QUPService.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A booking created outside the app is stored only if it parses and has a non-empty id. Status
     * PRE selects the reservation-success text; any other status selects the plain request-success
     * text.
     */
    private void onNewBookCC(Object object) {
        JSONObject response = (JSONObject) object;
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        try {
            sendAckToServer(response.getString("id"));
            if (response.has("info")) {
                Book book = gson.fromJson(response.getJSONObject("info").toString(), new TypeToken<Book>() {
                }.getType());
                if (book != null && !TextUtils.isEmpty(book.getBookId())) {
                    BookDB.getInstance(QUPService.this).addBook(book);
                    String desc;
                    if (book.getStatus() == Book.PRE) {
                        desc = getString(R.string.request_reservation_success);
                    } else {
                        desc = getString(R.string.request_success);
                    }
                    mNotificationManager.pushNotificationBook(book, desc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The action is the part of the packet id before the first dash: "chat-123" gives "chat". Only
     * chat acks change anything.
     */
    private void onAck(Object object) {
        JSONObject objectJson = (JSONObject) object;
        try {
            String packetID = objectJson.getString("id");
            String action = packetID.split("-")[0];
            switch (action) {
                case ACTION_SEND_MESSAGE:
                    Message messageStatus;
                    // checkExistedPacketForChat returns 1 only the first time a still-waiting
                    // packet is acked, so a duplicate ack, or one arriving after the timeout
                    // marked it -1, changes nothing.
                    if (checkExistedPacketForChat(packetID) == 1) { // send ok
                        BookDB.getInstance(QUPService.this).updateMessageStatus(packetID, 1);
                        messageStatus = new Message(packetID, true, null, null, 1);
                        mBus.post(messageStatus);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void LogDebug(String action, Object object) {
    }

    /**
     * Unregisters from the bus first so no event reaches a service that is shutting down, then
     * stops the armed timeout and closes the socket without firing its listeners.
     */
    @Override
    public void onDestroy() {
        mBus.unregister(this);
        cancelTimer();
        disconnect();
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Binder given to bound clients; getService returns this running instance so they can call its
     * request methods directly.
     */
    public final class LocalService extends Binder {
        public QUPService getService() {
            return QUPService.this;
        }
    }


    //region / * * XỬ LÝ CHAT * /
    public synchronized void saveWaitingAckForChat(String packetID) {
        // Must run before the chat packet is sent, so that an ack arriving quickly finds the entry
        // waiting at 0.
        requestChatStack.put(packetID, 0);
        long start = System.currentTimeMillis();
        // start is read just before, so timedelay is 8000 ms minus the few milliseconds between
        // the two reads, clamped at 0.
        long timedelay = 8000 - (System.currentTimeMillis() - start);
        if (timedelay < 0) {
            timedelay = 0;
        }
        Log.e(TAG, packetID + "--luuSaveAck");
        // Each call creates its own Timer, separate from the shared request timeout.
        new Timer().schedule(new RequestTimerTaskForChat(packetID), timedelay);
    }

    /**
     * Runs on its Timer's thread after the delay; if the packet is still waiting, BookDB marks it
     * failed and a status-0 Message is posted for it.
     */
    public class RequestTimerTaskForChat extends TimerTask {
        private String packetID;

        public RequestTimerTaskForChat(String packetID) {
            this.packetID = packetID;
        }

        @Override
        public void run() {
            Log.e(TAG, packetID + "--check");
            boolean isTimeout = checkPacketTimeoutForChat(packetID);
            if (isTimeout) {
                BookDB.getInstance(QUPService.this).updateMessageStatus(packetID, 0);
                Message messageStatus = new Message(packetID, true, null, null, 0);
                mBus.post(messageStatus);
            }
        }
    }

    /***
     * @param packetID String
     * @return int
     * @usage: check send message ok
     */
    public synchronized int checkExistedPacketForChat(String packetID) {
        // Returns 1 and sets the entry to 1 only when packetID is present with value 0; absent,
        // already acked or timed-out packets give 0. Being synchronized like
        // checkPacketTimeoutForChat, an ack and a timeout for the same packet cannot both succeed.
        Log.e(TAG, "checkExistedPacket start" + packetID);
        if ((requestChatStack == null) || requestChatStack.isEmpty()) {
            Log.e(TAG, "checkExistedPacket end");
            return 0;
        }

        for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
            if (entry.getKey().equals(packetID)) {
                if (entry.getValue() == 0) {
                    entry.setValue(1);
                    return 1;
                } else {
                    return 0;
                }
            }

        }
        Log.e(TAG, "checkExistedPacket end");
        return 0;
    }

    /***
     * @param packetID String
     * @return boolean
     * @usage: check message is timeout ?
     */
    public synchronized boolean checkPacketTimeoutForChat(String packetID) {
        // Returns true and sets the entry to -1 only when packetID is still waiting at 0; an acked
        // or unknown packet gives false, so no failure is posted for it.
        Log.e(TAG, "checkPacketTimeout start" + packetID);
        if ((requestChatStack == null) || requestChatStack.isEmpty()) {
            Log.e(TAG, "checkPacketTimeout end");
            return false;
        }

        for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
            if (entry.getKey().equals(packetID) && entry.getValue() == 0) {
                entry.setValue(-1);
                return true;
            }

        }
        Log.e(TAG, "checkPacketTimeout end");
        return false;
    }
    //endregion CHAT
}
