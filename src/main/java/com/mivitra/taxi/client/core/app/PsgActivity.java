/*
 * Abstract base for the app's screens that ties each activity to the QUPService socket, the Otto
 * bus and a per-activity Dagger graph. onCreate sets up the subclass layout and toolbar, injects
 * mBus and registers bus subscribers. onStart binds the service and onStop unbinds it. Socket
 * calls go through callSocket, which dispatches by request mode, or queues the request and rebinds
 * while no service is held; onServiceConnected drains that queue. Socket status events drive a
 * status banner over the window or a return to sign-in.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.map.PlaceDetailAutocomplete;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxi.client.core.mapprovider.DistanceMatrixResponse;
import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.service.event.TokenEvent;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.app.SystemRequirements;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Implements ServiceConnection so the activity itself is the connection passed to bindService and
 * unbindService, and QUpListener for socket replies and network errors.
 */
public abstract class PsgActivity extends AppCompatActivity implements
		QUpListener, ServiceConnection {
	/**
	 * Codes held in state and returned by getState, set in onStart, onStop and onDestroy. Pause
	 * and resume change nothing, and state is 0 before the first onStart.
	 */
	public final static int ACTIVITY_STATE_START = 1;
	public final static int ACTIVITY_STATE_STOP = 2;
	public final static int ACTIVITY_STATE_DESTROY = 3;
	public static boolean isGeocodeError = false;
	public static boolean isDirectionError = false;
	public FirebaseAnalytics mFirebaseAnalytics;
	protected Toolbar mToolbar;
	/**
	 * The concrete subclass name, used as the log tag and, with "Activity" removed, as the
	 * analytics screen name.
	 */
	protected final String TAG = getClass().getSimpleName();
	private ObjectGraph mActivityGraph;
	/**
	 * Requests made while mService is null. As a HashSet, events equal by equals collapse into
	 * one, and they replay in no fixed order.
	 */
	private Set<RequestEvent> mQueueRequest = new HashSet<>();
	/**
	 * Set from the bindService result in onStart and in onServiceConnected; cleared in onStop and
	 * onServiceDisconnected.
	 */
	private boolean mBound = false;
	private QUPService mService;
	private int state;
	private TextView mConnectionView;
	/**
	 * The most recently resumed activity. Only onResume assigns it, so it is null only until the
	 * first resume in the process.
	 */
	protected static PsgActivity instance = null;
	@Inject
	protected Bus mBus;

	public static synchronized PsgActivity getInstance() {
		return instance;
	}

	/**
	 * Posted with a delay after a reconnect to hide the banner; removeCallbacks cancels it when
	 * the connection drops again.
	 */
	private Runnable mRemoveView = new Runnable() {
		@Override
		public void run() {
			removeConnectionView();
		}
	};


    /**
     * Kept apart from the activity so socket, rating and token events can be registered only on
     * signed-in screens and unregistered on their own in unregisterSession.
     */
    private Object socketEvent = new Object() {
        @Subscribe
        public void onReceiveLoginEvent(SocketEvent event) {
            onSocketEvent(event);
        }

		@Subscribe
		public void onReceiverRate(RateEvent rateEvent){
			onRateEvent(rateEvent);
		}

		@Subscribe
		public void onTokenUpdate(TokenEvent tokenEvent){
			onTokenEvent(tokenEvent);
		}
    };

	/**
	 * Sends {"deviceToken": token} under action updateDeviceToken with no listener. If no service
	 * is connected, callSocket queues it until one is.
	 */
	private void onTokenEvent(TokenEvent tokenEvent){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceToken", tokenEvent.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RequestEvent event = new RequestEvent(jsonObject, "updateDeviceToken", null);
		callSocket(event);
	}

	/**
	 * Any rate event opens the payment-completed screen with CLEAR_TOP, whatever the event holds.
	 */
	private void onRateEvent(RateEvent rateEvent){
		startActivity(PaymentCompletedActivity.class);
	}

	public int getState() {
		return state;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife injection and the toolbar lookup, since both
		// search the inflated view tree.
		setContentView(getLayoutResource());
		ButterKnife.inject(this);

		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		// Layouts without R.id.toolbar skip action-bar setup. Every other screen except
		// QUpMainActivity shows the Up arrow, which onOptionsItemSelected handles.
		if(mToolbar != null) {
			setSupportActionBar(mToolbar);

			if(!(this instanceof QUpMainActivity)) {
				ActionBar actionBar = getSupportActionBar();
				assert actionBar != null;
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		// Injection fills mBus, so it must come before the register calls below.
		inject(this);
		// Splash, sign-in and fleet-code screens get no socket, rate or token events, so no banner
		// or forced sign-out appears there.
		if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity) &&
                !(this instanceof FleetCodeActivity)) {
			mBus.register(socketEvent);
        }
		mBus.register(this);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Log.d(TAG, "onCreate");
	}

	/**
	 * Posts a ScheduledAction to a Handler on the calling thread's Looper, so the action runs on a
	 * later loop pass rather than at once. The calling thread needs a Looper.
	 */
	protected void schedule(Action0 action)
	{
		Handler handler = new Handler();
		ScheduledAction scheduledAction = new ScheduledAction(action);
		Message message = Message.obtain(handler, scheduledAction);
		message.sendToTarget();
	}

	public <T extends View> T findById(int id)
	{
		return ButterKnife.findById(this, id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		state = ACTIVITY_STATE_START;
		// A new bind on each start. The result is kept so onStop unbinds only a bind that was
		// made; the service itself arrives later in onServiceConnected.
		mBound = bindService(new Intent(this, QUPService.class), this, BIND_AUTO_CREATE);
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		upgradeLocale();
		// Published for getInstance and for the check in startServiceNotRunning.
		instance = this;
		// A stored notification intent is launched once and cleared, so it is not replayed on the
		// next resume.
		if (QUpNotificationManager.currentIntent != null) {
			startActivity(QUpNotificationManager.currentIntent);
			QUpNotificationManager.currentIntent = null;
		}

		if (getApplication() != null) {
			Tracker tracker = ((PsgApplication) getApplication()).getTracker();
			// A TAG of TripDetailActivity gives the screen name TripDetail. Every occurrence of
			// "Activity" is removed, not only a trailing one.
			String name = TAG.replace("Activity", "");
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		Log.d(TAG, "onResume");
	}

	/**
	 * Forces the resources to the supported locale on every resume, so strings loaded after that
	 * follow it.
	 */
	private void upgradeLocale(){
		Resources res = getResources();
		Configuration cf = res.getConfiguration();
		cf.locale = Constants.getSupportLocale(this);
		res.updateConfiguration(cf, res.getDisplayMetrics());
	}

	@Override
	protected void onStop() {
		state = ACTIVITY_STATE_STOP;
		if (mBound) {
			// Guarded so a stop without a bind made does not unbind an unknown connection.
			unbindService(this);
			mBound = false;
		}
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Undoes both registrations made in onCreate so no bus events reach a destroyed activity.
		unregisterSession();
		mBus.unregister(this);
		mActivityGraph = null;
		state = ACTIVITY_STATE_DESTROY;
		super.onDestroy();
	}

    /**
     * Screens that never registered socketEvent (splash, sign-in, fleet code) make Otto throw
     * IllegalArgumentException here, which is only logged.
     */
    protected void unregisterSession() {
        try {
            mBus.unregister(socketEvent);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Class was not registered !!!");
        }
    }

	/**
	 * Starts QUPService with startByUser=true only if no activity has resumed yet in this process
	 * and the service is not already running.
	 */
	protected void startServiceNotRunning() {
		if (instance == null) {
			if (!DeviceUtils.isMyServiceRunning(PsgActivity.this, QUPService.class)) {
				Intent intent = new Intent(PsgActivity.this, QUPService.class);
				intent.putExtra("startByUser", true);
				startService(intent);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
			case android.R.id.home:
				// Up navigation goes to the parent activity declared for this screen.
				NavUtils.navigateUpFromSameTask(this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onSocketResponse(String event, Object response) {
		// can be override in child class
	}

	@Override
	public void onRequestNetworkError() {
		Messages.showToast(this,
				R.string.error_connection, false);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Takes the service from the local binder (the binder must be a QUPService.LocalService)
		// and replays the requests queued while it was absent.
		mBound = true;
		QUPService.LocalService binder = (QUPService.LocalService) service;
		mService = binder.getService();
		callQueueRequest();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// mService is not cleared here, so callSocket keeps using the last instance until a new
		// connection replaces it.
		mBound = false;
	}

	/**
	 * Iterates over a copy because callSocket may add an event back to mQueueRequest while
	 * mService is null, which would break iteration over the live set.
	 */
	public synchronized void callQueueRequest() {
		if (!mQueueRequest.isEmpty()) {
			Set<RequestEvent> localEvent = new HashSet<>(mQueueRequest);
			for (RequestEvent event : localEvent) {
				mQueueRequest.remove(event);
				callSocket(event);
			}
		}
	}

	/**
	 * Asks for the map-provider token with the stored device token and mode WITH_OUT_ON, with no
	 * listener.
	 */
	public void getMapToken(){

		JSONObject jsonObject = ServiceUtils.getTokenMap(UserInfoDB.getInstance(this).getDeviceToken());
		RequestEvent event = new RequestEvent(jsonObject, "getTokenMapProvider", null);
		event.setMode(RequestEvent.WITH_OUT_ON);
		callSocket(event);
	}

	/**
	 * Dispatches on the event mode. default is written first but still matches only modes not
	 * named by a later case, which use the plain callSocket.
	 */
	public synchronized void callSocket(RequestEvent event) {
		if (mService != null) {
			switch (event.getMode()) {
				default:
					mService.callSocket(event.getObject(), event.getAction(),
							event.getListener());
					break;
				case RequestEvent.WITH_OUT_ON:
					// For chat, the payload's "id" is recorded as awaiting an ack before sending.
					// A payload without an id only logs the exception, and the message is still
					// sent.
					if (event.getAction().equals("chat")) {
						try {
							mService.saveWaitingAckForChat(((JSONObject)event.getObject()).getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mService.callSocketWithoutOn(event.getObject(), event.getAction(),
							event.getListener());
					break;
				case RequestEvent.WITH_OUT_ERROR:
					mService.callSocketWithoutError(event.getObject(), event.getAction(),
							event.getListener());
					break;
				case RequestEvent.CONNECT:
					mService.connect(event.getObject(), event.getListener(), true);
					break;
				case RequestEvent.DISCONNECT:
					mService.disconnect();
					break;
				case RequestEvent.REGISTRATION:
					mService.registration(event.getObject(), event.getAction(),
							event.getListener());
					break;
                case RequestEvent.LOG_OUT:
                    mService.logOut(event.getListener());
                    break;
			}
		} else {
			// With no service, a held binding is dropped and a fresh bind is made; the event waits
			// until onServiceConnected drains the queue. This bind result is not stored, so mBound
			// turns true only in onServiceConnected.
			if (mBound) {
				unbindService(this);
			}
			mQueueRequest.add(event);
			bindService(new Intent(this, QUPService.class), this,
					BIND_AUTO_CREATE);

		}
	}

	private void onSocketEvent(SocketEvent socketEvent) {
		// Switches on the status string; unknown statuses are ignored.
		switch (socketEvent.status) {
			case "reconnecting":
				// The yellow connecting and red no-connection banners cancel any pending
				// auto-hide, so they stay until the next reconnect.
				addConnectionView(R.string.connecting, R.color.yellow);
				if (mConnectionView != null) {
					mConnectionView.removeCallbacks(mRemoveView);
				}
				break;
			case "disconnect":
				addConnectionView(R.string.no_connection, R.color.red);
				if (mConnectionView != null) {
					mConnectionView.removeCallbacks(mRemoveView);
				}
				break;
			case "serverMsg":
				Messages.showMessage(PsgActivity.this, socketEvent.data,
						new Messages.Listener() {

							@Override
							public void onClick() {
                                // After the user confirms the server message, all notifications
                                // are cleared and sign-in is opened with CLEAR_TOP, and this
                                // screen finishes.
                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nm.cancelAll();
								Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();

							}
						});
				break;
			case "reconnect":
				// Action 7 opens UpdateActivity, action 3 runs the duplicate-account dialog, and
				// any other action shows the green connected banner. In each case an existing
				// banner is hidden 4000 ms later.
				if (socketEvent.action == 7) {
					Intent intent = new Intent(this, UpdateActivity.class);
					startActivity(intent);
				} else {
					if (socketEvent.action == 3) {
						processDuplicateAccount();
					} else {
						addConnectionView(R.string.connected, R.color.green);
					}
				}

				if (mConnectionView != null) {
					mConnectionView.postDelayed(mRemoveView, 4000L);
				}
	
				break;
	        case "duplicatedAccount":
	        	processDuplicateAccount();
	            break;
            // Unlike serverMsg, this signs out at once without a dialog and passes the message
            // text to SignInActivity as the extra "msg".
            case "doAnything":
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();

                Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("msg", socketEvent.data);
                startActivity(intent);
                finish();
                break;
			default:
				break;
		}
	}

	/**
	 * Shows the duplicated-account message. On confirm it clears all notifications, returns to
	 * sign-in with CLEAR_TOP and finishes this screen.
	 */
	private void processDuplicateAccount() {
		Messages.showMessage(PsgActivity.this, R.string.duplicated_account,
		        new Messages.Listener() {
		            @Override
		            public void onClick() {
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancelAll();

		        		Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(intent);
		                finish();

		            }
		        });
	}

	/**
	 * True if either the GPS or the network location provider is enabled.
	 */
	protected boolean isProviderGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean gpsIsProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkIsProvider = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return (gpsIsProvider || networkIsProvider);
	}


	protected boolean isLocationPermissionGranted(){
		boolean granted = false;
		if (SystemRequirements.hasAnyLocationPermission(this)) {
			granted = true;
		}
		return granted;
	}

	/**
	 * Modules plus-ed onto the application graph by inject; subclasses can override this to add
	 * their own.
	 */
	protected List<Object> getModules() {
		return Arrays.asList(new Object[]{new ActivityModule(this), new FragmentModule()});
	}

	/**
	 * Inject the supplied {@code object} using the activity-specific graph.
	 */
	public void inject(Object object) {
		// Create the activity graph by .plus-ing our modules onto the
		// application graph.
		if (mActivityGraph == null) {
			// Built on the first inject call and reused by later calls; onDestroy drops it.
			mActivityGraph = ((PsgApplication) getApplication()).getAppGraph().plus(getModules().toArray());
		}
		mActivityGraph.inject(object);
	}

	/**
	 * CLEAR_TOP reuses an instance of the target already in the task and finishes the activities
	 * above it.
	 */
	protected final void startActivity(Class<? extends PsgActivity> activityClass) {
		Intent intent = new Intent(PsgActivity.this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void addConnectionView(int messageResId, int backGroundRes) {
		// The banner TextView is created on first use and added over the window content at full
		// width; later calls only change its background and text.
		if (mConnectionView == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConnectionView = new TextView(this);
			mConnectionView.setLayoutParams(params);
			mConnectionView.setPadding(0, 1, 0, 1);
			mConnectionView.setGravity(Gravity.CENTER);
			mConnectionView.setTextColor(Color.WHITE);
			mConnectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			getWindow().addContentView(mConnectionView, params);
		}

		mConnectionView.setBackgroundResource(backGroundRes);
		mConnectionView.setText(messageResId);
		mConnectionView.setVisibility(View.VISIBLE);
	}

	public void removeConnectionView() {
		// Hiding also drops the reference, so the next addConnectionView builds and adds a new
		// TextView.
		if (mConnectionView != null) {
			if (mConnectionView.getVisibility() == View.VISIBLE) {
				mConnectionView.setVisibility(View.GONE);
				mConnectionView = null;
			}
		}
	}

	/**
	 * Builds a Retrofit client. isServer selects the server location stored in DeviceDB as the
	 * base URL; otherwise a maps API base is chosen by isInChina. The Gson converter maps
	 * snake_case JSON fields and uses custom adapters for four map response types.
	 */
	public QUpLocationApi provideQUpLocationClient(boolean isServer) {
        final boolean isInChina = DeviceDB.getInstance(this).isInChina();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class,
				new  PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
		gsonBuilder.registerTypeAdapter(DirectionResponse.class,
				new DirectionResponse.DirectionResponseTypeAdapter());
		gsonBuilder.registerTypeAdapter(DistanceMatrixResponse.class,
				new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter());
		gsonBuilder.registerTypeAdapter(PlaceDetailAutocomplete.class,
				new PlaceDetailAutocomplete.PlaceDetailAutocompleteTypeAdapter());

		OkHttpClient okHttpClient = new OkHttpClient();
		// Both the read and connect timeouts are 15 seconds.
		okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
		okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// Unless isInChina, each request gets the device language as a query parameter,
				// e.g. language=fr. isInChina is read once, when the client is built.
				if (!isInChina) {
					request.addQueryParam("language", Locale.getDefault().getLanguage());
				}
			}
		};
		return new QUpRestAdapter().setRequestInterceptor(requestInterceptor)
				.setEndpoint(isServer ? DeviceDB.getInstance(this).getServerLocation() : isInChina ?
                        "http://maps.google.cn/maps/api/" :
						"https://maps.googleapis.com/maps/api/")
				.setConverter(new GsonConverter(gsonBuilder.create())).setClient(new OkClient(okHttpClient))
				.build().create(QUpLocationApi.class);
	}

	/**
	 * The layout that onCreate inflates, supplied by each subclass.
	 */
	protected abstract int getLayoutResource();



}
