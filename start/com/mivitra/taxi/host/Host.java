// The host's part of running the app under Robolectric, shared by the start runner and the tests:
// it starts the stand-in dispatch server, points DeviceDB's server settings at it (and twitter4j at
// the stand-in Twitter service), creates QUPService when the app starts or binds it (as Android
// does), hands each startService intent to the service, gives the device a calendar, and runs the
// main looper while the socket threads answer.
package com.mivitra.taxi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.provider.CalendarContract;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentAddressDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.app.RequirementsCallback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.dispatch.DispatchServer;
import stub.twitter.TwitterServer;

public class Host {
	/** The app's classes that keep state in static fields: a new process starts without it. */
	private static final Class<?>[] STATEFUL = {PsgActivity.class, Messages.class, QUpNotificationManager.class,
			DeviceDB.class, UserInfoDB.class, FleetInfoDB.class, BookDB.class, ReceiptDB.class, RVSSettingDB.class,
			FareLocationDB.class, FareNormalDB.class, FleetFareDB.class, RecentAddressDB.class, RecentLocationDB.class,
			RequirementsCallback.class};

	public final DispatchServer server;
	private ServiceController<QUPService> service;
	private static TwitterServer twitter;

	/**
	 * Starts the app in a new process (nothing left from an earlier run in this JVM), starts the
	 * stand-in server and points the app's server and location server at it.
	 */
	public Host() throws IOException {
		newProcess();
		server = new DispatchServer().start();
		twitter();
		System.setProperty("fleet.endpoint", server.getUrl());
		DeviceDB.getInstance(RuntimeEnvironment.getApplication())
				.addTestingInfo(server.getUrl(), BuildConfig.FLEET_ID, server.getUrl());
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		createService();
	}

	/**
	 * Robolectric keeps static fields from test to test, where a device would start a new process:
	 * the database helpers left open are closed, and the objects an earlier run kept (database
	 * helpers, current screen, dialog, permission listener, pending notification intent) and its
	 * flags are dropped; table names stay.
	 */
	private static void newProcess() {
		try {
			for (Class<?> type : STATEFUL) {
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() == String.class
							|| (field.getType().isPrimitive() && field.getType() != boolean.class)) {
						continue;
					}
					field.setAccessible(true);
					if (field.get(null) instanceof SQLiteOpenHelper) {
						((SQLiteOpenHelper) field.get(null)).close();
					}
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void createService() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(QUPService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, QUPService.class), service.get().onBind(null));
	}

	/**
	 * Ends the app's process between two launches, as Android may: its socket closes, and the next
	 * start finds no screen current, opens its databases anew and gets a new QUPService.
	 */
	public void restart() {
		service.get().disconnect();
		service.destroy();
		newProcess();
		createService();
	}

	/**
	 * The stand-in Twitter service, started once and kept for the run, since twitter4j reads its
	 * settings (the system properties below) only once.
	 */
	public static synchronized TwitterServer twitter() throws IOException {
		if (twitter == null) {
			twitter = new TwitterServer().start();
			System.setProperty("twitter4j.restBaseURL", twitter.getUrl() + "/1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", twitter.getUrl() + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", twitter.getUrl() + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", twitter.getUrl() + "/oauth/authenticate");
			System.setProperty("twitter4j.oauth.accessTokenURL", twitter.getUrl() + "/oauth/access_token");
		}
		return twitter;
	}

	public QUPService service() {
		return service.get();
	}

	/**
	 * Hands the intents that the app gave startService to the service, as Android would. Robolectric
	 * lists bindService's intents among them too: the app binds with a bare intent and starts with
	 * extras, and only a start runs onStartCommand.
	 */
	public void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (QUPService.class.getName().equals(intent.getComponent().getClassName()) && intent.getExtras() != null) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	/**
	 * Runs the main looper (and started services) until the condition holds or the time is up. The
	 * looper's clock moves on with the time waited, so delayed messages (the app's and those of
	 * background loopers such as Picasso's) come due as they would on a device.
	 */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			deliverStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Starts the next activity that the given one started, as the system would. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the run as the app's process ends: its connection goes with it. */
	public void close() {
		service.get().disconnect();
		service.destroy();
		server.stop();
	}
}
