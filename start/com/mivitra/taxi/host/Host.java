// The host's part of running the app under Robolectric, shared by the start runner and the tests:
// it starts the stand-in dispatch server, points DeviceDB's server settings at it (and twitter4j at
// the stand-in Twitter service), creates QUPService when the app starts or binds it (as Android
// does), hands each startService intent to the service, and runs the main looper while the socket
// threads answer.
package com.mivitra.taxi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
import stub.twitter.TwitterServer;

public class Host {
	public final DispatchServer server;
	private ServiceController<QUPService> service;
	private static TwitterServer twitter;

	/** Starts the stand-in server and points the app's server and location server at it. */
	public Host() throws IOException {
		server = new DispatchServer().start();
		twitter();
		System.setProperty("fleet.endpoint", server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		DeviceDB.getInstance(app).addTestingInfo(server.getUrl(), BuildConfig.FLEET_ID, server.getUrl());
		ShadowApplication shadowApp = shadowOf(app);
		service = Robolectric.buildService(QUPService.class).create();
		shadowApp.setComponentNameAndServiceForBindService(
				new ComponentName(app, QUPService.class), service.get().onBind(null));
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

	public void close() {
		service.destroy();
		server.stop();
	}
}
