package com.mivitra.taxi.client.feature.trip;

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
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.host.Host;
import com.mivitra.taxi.library.app.RequirementsCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each test as a new process would (the app's singletons and flags kept in static fields
 * left from an earlier test are dropped), and signs a passenger in through the app's service as the
 * sign-in screen does: a code, then the code.
 */
final class Passenger {
	static final String PHONE = "2025550123";
	private static final Class<?>[] STATEFUL = {PsgActivity.class, Messages.class, RequirementsCallback.class,
			QUpNotificationManager.class, DeviceDB.class, UserInfoDB.class, FleetInfoDB.class, BookDB.class, ReceiptDB.class,
			RVSSettingDB.class, FareLocationDB.class, FareNormalDB.class, FleetFareDB.class, RecentAddressDB.class,
			RecentLocationDB.class};

	static void newProcess() throws ReflectiveOperationException {
		for (Class<?> type : STATEFUL) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != String.class) {
					field.setAccessible(true);
					if (field.getType() == boolean.class) {
						field.setBoolean(null, false);
					} else if (!field.getType().isPrimitive()) {
						field.set(null, null);
					}
				}
			}
		}
	}

	static void signIn(Host host) throws Exception {
		final AtomicInteger code = new AtomicInteger();
		QUpListener listener = new QUpListener() {
			@Override
			public void onSocketResponse(String event, Object data) {
				code.set(((JSONObject) data).optInt("returnCode"));
			}

			@Override
			public void onRequestNetworkError() {
				code.set(-1);
			}
		};
		JSONObject register = new JSONObject()
				.put("phone", new JSONObject().put("country", "US").put("number", PHONE))
				.put("fleetId", DeviceDB.getInstance(RuntimeEnvironment.getApplication()).getFleetId())
				.put("deviceToken", "token").put("appType", "passenger").put("platform", "android")
				.put("rv", "4.3.2").put("appName", "sample_p").put("ime", "ime");
		host.service().connect(register, listener, true);
		if (!host.runUntil(() -> code.get() == 2, 20000)) {
			throw new IllegalStateException("no code sent: " + code.get());
		}
		register.put("verifyCode", host.server.codeFor("+1" + PHONE));
		host.service().registration(register, "register", listener);
		if (!host.runUntil(() -> code.get() == 1
				&& UserInfoDB.getInstance(RuntimeEnvironment.getApplication()).getPassengerInfo() != null, 20000)) {
			throw new IllegalStateException("not signed in: " + code.get());
		}
	}
}
