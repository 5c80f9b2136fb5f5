package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxi.BuildConfig;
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
	}
}
