// The host's part of running the app under Robolectric, shared by the start runner and the tests:
// it starts the stand-in dispatch server, points DeviceDB's server settings at it, creates
// QUPService when the app starts or binds it (as Android does), hands each startService intent to
// the service, gives the device a calendar, and runs the main looper while the socket threads answer.
package com.mivitra.taxi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.service.QUPService;

import java.io.IOException;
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
		server = new DispatchServer().start();
		System.setProperty("fleet.endpoint", server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		DeviceDB.getInstance(app).addTestingInfo(server.getUrl(), BuildConfig.FLEET_ID, server.getUrl());
		ShadowApplication shadowApp = shadowOf(app);
		service = Robolectric.buildService(QUPService.class).create();
		shadowApp.setComponentNameAndServiceForBindService(
				new ComponentName(app, QUPService.class), service.get().onBind(null));
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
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

	/** Runs the main looper (and started services) until the condition holds or the time is up. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			deliverStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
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

	/** Ends the run as the app's process ends: its connection goes with it (onDestroy keeps it). */
	public void close() {
		service.get().disconnect();
		service.destroy();
		server.stop();
	}
}
