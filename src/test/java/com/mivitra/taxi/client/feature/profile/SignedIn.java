package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.host.Host;

import org.json.JSONException;
import org.json.JSONObject;

/** A passenger signed in through QUPService's register, as SignInActivity and a restart do it. */
final class SignedIn implements QUpListener {
	static final String NUMBER = "2025550123";
	private volatile Object reply;

	private SignedIn() {
	}

	@Override
	public void onSocketResponse(String event, Object data) {
		reply = data;
	}

	@Override
	public void onRequestNetworkError() {
		reply = "network error";
	}

	private static JSONObject request() throws JSONException {
		return new JSONObject()
				.put("phone", new JSONObject().put("country", "US").put("number", NUMBER))
				.put("fleetId", BuildConfig.FLEET_ID).put("deviceToken", "token-" + NUMBER)
				.put("appType", "passenger").put("platform", "android").put("rv", "4.3.2").put("ime", "ime-" + NUMBER);
	}

	private JSONObject await(Host host) {
		assertTrue(host.runUntil(() -> reply != null, 10000));
		JSONObject answer = (JSONObject) reply;
		reply = null;
		return answer;
	}

	/** Asks for a code, then signs in with the one the server sent. */
	static void signIn(Host host) throws JSONException {
		SignedIn listener = new SignedIn();
		host.service().connect(request(), listener, true);
		assertEquals(2, listener.await(host).getInt("returnCode"));
		host.service().registration(request().put("verifyCode", host.server.codeFor(NUMBER)), "register", listener);
		assertEquals(1, listener.await(host).getInt("returnCode"));
	}

	/** Signs in again as the service does for a stored passenger, storing the server's profile anew. */
	static void signInAgain(Host host) throws JSONException {
		SignedIn listener = new SignedIn();
		host.service().registration(request().put("verifyCode", "1"), "register", listener);
		assertEquals(1, listener.await(host).getInt("returnCode"));
	}

	/** Sends one request over the app's socket and returns the server's answer. */
	static JSONObject send(Host host, String action, JSONObject data) {
		SignedIn listener = new SignedIn();
		host.service().callSocket(data, action, listener);
		return listener.await(host);
	}
}
