package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.host.Host;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs a passenger in through QUPService's register (code asked, then sent), as SignInActivity does. */
public final class SignedIn {
	private SignedIn() {
	}

	public static void signIn(Host host, String number) throws JSONException {
		final Object[] reply = new Object[1];
		QUpListener listener = new QUpListener() {
			@Override
			public void onSocketResponse(String event, Object data) {
				reply[0] = data;
			}

			@Override
			public void onRequestNetworkError() {
				reply[0] = "network error";
			}
		};
		JSONObject request = new JSONObject()
				.put("phone", new JSONObject().put("country", "US").put("number", number))
				.put("fleetId", BuildConfig.FLEET_ID).put("deviceToken", "token-" + number)
				.put("appType", "passenger").put("platform", "android").put("rv", "4.3.2").put("ime", "ime-" + number);
		host.service().connect(request, listener, true);
		assertTrue(host.runUntil(() -> reply[0] != null, 30000));
		assertEquals(2, ((JSONObject) reply[0]).getInt("returnCode"));
		reply[0] = null;
		request.put("verifyCode", host.server.codeFor(number));
		host.service().registration(request, "register", listener);
		assertTrue(host.runUntil(() -> reply[0] != null, 30000));
		assertEquals(1, ((JSONObject) reply[0]).getInt("returnCode"));
		// register asked for the booking list before it answered: one more round trip on the same
		// connection makes sure that list is in before the caller's first push
		reply[0] = null;
		host.service().callSocket(new JSONObject(), QUPService.ACTION_GET_USER_INFO, listener);
		assertTrue(host.runUntil(() -> reply[0] != null, 30000));
	}

	/**
	 * Forgets the passenger as signing out does. The app's tables outlive a test (their helpers are
	 * kept in static fields), so a test that signs in clears them before and after.
	 */
	public static void signOut(Context app) {
		BookDB.getInstance(app).clear();
		FareLocationDB.getInstance(app).clear();
		FareNormalDB.getInstance(app).clear();
		FleetFareDB.getInstance(app).clear();
		RVSSettingDB.getInstance(app).clear();
		UserInfoDB.getInstance(app).clear();
		RecentLocationDB.getInstance(app).clear();
		ReceiptDB.getInstance(app).clear();
	}
}
