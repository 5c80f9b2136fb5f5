// The host's part of running the app under Robolectric, shared by the start runner and the tests:
// it starts the stand-in dispatch server, points DeviceDB's server settings at it, creates
// QUPService when the app starts or binds it (as Android does), hands each startService intent to
// the service, and runs the main looper while the socket threads answer.
package com.mivitra.taxi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.mivitra.taxi.BuildConfig;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import stub.dispatch.DispatchServer;

public class Host {
	public final DispatchServer server;
	private ServiceController<QUPService> service;

	/** Starts the stand-in server and points the app's server and location server at it. */
	public Host() throws IOException {
		freshDatabases();
		server = new DispatchServer().start();
		System.setProperty("fleet.endpoint", server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		DeviceDB.getInstance(app).addTestingInfo(server.getUrl(), BuildConfig.FLEET_ID, server.getUrl());
		ShadowApplication shadowApp = shadowOf(app);
		service = Robolectric.buildService(QUPService.class).create();
		shadowApp.setComponentNameAndServiceForBindService(
				new ComponentName(app, QUPService.class), service.get().onBind(null));
	}

	/**
	 * Each test is a new install, but the app's database helpers are kept in static fields that
	 * outlive a test (a device would start a new process): the ones left open are closed and
	 * dropped, so the app opens its databases anew in this test's data folder.
	 */
	private static void freshDatabases() {
		for (Class<?> type : Arrays.asList(BookDB.class, DeviceDB.class, FareLocationDB.class, FareNormalDB.class,
				FleetFareDB.class, FleetInfoDB.class, RVSSettingDB.class, ReceiptDB.class, RecentAddressDB.class,
				RecentLocationDB.class, UserInfoDB.class)) {
			try {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				SQLiteOpenHelper helper = (SQLiteOpenHelper) instance.get(null);
				if (helper != null) {
					helper.close();
					instance.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public QUPService service() {
		return service.get();
	}

	/** Hands the intents that the app gave startService to the service, as Android would. */
	public void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (QUPService.class.getName().equals(intent.getComponent().getClassName())) {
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

	public void close() {
		service.destroy();
		server.stop();
	}
}
