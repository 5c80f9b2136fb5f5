package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.host.Host;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.socket.thread.EventThread;

/**
 * Signs a passenger in through QUPService's register (code asked, then sent), as SignInActivity
 * does, and what the tests of a signed-in passenger share.
 */
public final class SignedIn {
	private SignedIn() {
	}

	/** Takes QUPService's answers one at a time (an empty one for a network error). */
	public static final class Reply implements QUpListener {
		private volatile JSONObject data;

		@Override
		public void onSocketResponse(String event, Object object) {
			data = (JSONObject) object;
		}

		@Override
		public void onRequestNetworkError() {
			data = new JSONObject();
		}

		/** Waits for the next answer and gives it. */
		public JSONObject await(Host host) {
			assertTrue(host.runUntil(() -> data != null, 30000));
			JSONObject got = data;
			data = null;
			return got;
		}
	}

	/** Sends one request over the app's socket and gives the server's answer. */
	public static JSONObject send(Host host, String action, JSONObject data) {
		Reply reply = new Reply();
		host.service().callSocket(data, action, reply);
		return reply.await(host);
	}

	/** What SignInActivity registers a US number with. */
	private static JSONObject register(String number) throws JSONException {
		return new JSONObject()
				.put("phone", new JSONObject().put("country", "US").put("number", number))
				.put("fleetId", BuildConfig.FLEET_ID).put("deviceToken", "token-" + number)
				.put("appType", "passenger").put("platform", "android").put("rv", "4.3.2").put("ime", "ime-" + number);
	}

	public static void signIn(Host host, String number) throws JSONException {
		// a disconnect the app asked for is done on the socket's thread: let it finish, so that
		// connect makes a new connection rather than finding the old one still open
		boolean[] idle = new boolean[1];
		EventThread.exec(() -> idle[0] = true);
		assertTrue(host.runUntil(() -> idle[0], 30000));
		Reply reply = new Reply();
		JSONObject request = register(number);
		host.service().connect(request, reply, true);
		assertEquals(2, reply.await(host).getInt("returnCode"));
		request.put("verifyCode", host.server.codeFor(number));
		host.service().registration(request, "register", reply);
		assertEquals(1, reply.await(host).getInt("returnCode"));
		// register asked for the booking list before it answered: one more round trip on the same
		// connection makes sure that list is in before the caller's first push
		send(host, QUPService.ACTION_GET_USER_INFO, new JSONObject());
	}

	/** Signs in again as the service does for a stored passenger, storing the server's profile anew. */
	public static void signInAgain(Host host, String number) throws JSONException {
		Reply reply = new Reply();
		host.service().registration(register(number).put("verifyCode", "1"), "register", reply);
		assertEquals(1, reply.await(host).getInt("returnCode"));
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

	/** The dispatcher's parameters, given as name, value, name, value... */
	public static Map<String, String> of(String... pairs) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * The dispatcher makes a booking (nb) for the passenger with this phone, from the White House
	 * to the Lincoln Memorial unless more says otherwise; gives its push once the app has stored it.
	 */
	public static Map<String, Object> booked(Host host, String phone, String... more) {
		Map<String, String> params = of("phone", phone, "country", "US", "lat", "38.8977", "lng", "-77.0365",
				"destLat", "38.8893", "destLng", "-77.0502");
		params.putAll(of(more));
		Map<String, Object> sent = host.server.push("nb", params);
		BookDB books = BookDB.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(host.runUntil(() -> books.getBooking((String) sent.get("bookId")) != null, 20000));
		return sent;
	}

	/** Holds the socket's thread, so no request goes out and no reply comes in, until the latch is counted down. */
	public static CountDownLatch holdSocket() {
		CountDownLatch held = new CountDownLatch(1);
		EventThread.exec(() -> {
			try {
				held.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return held;
	}

	/** Picks the drawer's menu item with this id, as a tap does. */
	public static void pickMenu(QUpMainActivity main, int id) {
		int position = ((MenuAdapter) main.mDrawerList.getAdapter()).getPositionById(id);
		main.mDrawerList.performItemClick(main.mDrawerList.getChildAt(position), position, position);
	}

	/** The first activity the given one started that fits, passing over others (such as the map's permission request). */
	public static Intent started(Activity from, Predicate<Intent> wanted) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null && !wanted.test(intent)) {
		}
		return intent;
	}
}
