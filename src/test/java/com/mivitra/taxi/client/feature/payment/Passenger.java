package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.host.Host;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in passenger, the cards the server holds for them and the card screen from the drawer. */
final class Passenger {
	static final String PHONE = "2025550143";

	/** Signs in as the sign-in screen does (register for a code, then with it) through QUPService. */
	static void signIn(Host host) throws Exception {
		JSONObject register = new JSONObject().put("phone", new JSONObject().put("country", "US").put("number", PHONE))
				.put("fleetId", DeviceDB.getInstance(RuntimeEnvironment.getApplication()).getFleetId())
				.put("deviceToken", "device-token").put("appType", "passenger").put("platform", "android")
				.put("rv", "4.3.2").put("appName", "sample_p").put("ime", "test-device");
		assertTrue(reply(host, listener -> host.service().connect(register, listener, true)).optInt("returnCode") == 2);
		register.put("verifyCode", host.server.codeFor("+1" + PHONE));
		assertTrue(reply(host, listener -> host.service().registration(register, "register", listener)).optInt("returnCode") == 1);
	}

	/** A card the passenger saved earlier on another phone. */
	static void addCard(Host host, String number, boolean crossZone) throws Exception {
		JSONObject card = new JSONObject().put("cardNumber", number).put("cardHolder", "Ann Lee").put("expiredDate", "12/40")
				.put("cvv", "123").put("postalCode", "20001").put("gateway", "Braintree").put("isCrossZone", crossZone);
		assertTrue(reply(host, listener -> host.service().callSocket(card, "createCreditToken", listener)).optInt("returnCode") == 200);
	}

	/** The cards as the server holds them. */
	static JSONArray serverCards(Host host) throws Exception {
		return reply(host, listener -> host.service().callSocket(new JSONObject(), "getListCard", listener)).getJSONArray("data");
	}

	/** Opens the card screen from the main screen's drawer and waits for its list. */
	static QUpMainActivity openCards(Host host) {
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		host.runUntil(() -> false, 500);
		ListView drawer = main.findViewById(R.id.left_drawer);
		int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(1);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		assertTrue(host.runUntil(() -> main.findViewById(R.id.lvCard) != null
				&& ((ListView) main.findViewById(R.id.lvCard)).getCount() > 0, 10000));
		return main;
	}

	/** Row i of a card list as laid out on the screen. */
	static View row(ListView cards, int i) {
		cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		cards.layout(0, 0, 480, 800);
		return cards.getChildAt(i);
	}

	private interface Request {
		void send(QUpListener listener) throws Exception;
	}

	private static JSONObject reply(Host host, Request request) throws Exception {
		AtomicReference<JSONObject> reply = new AtomicReference<>();
		request.send(new QUpListener() {
			@Override
			public void onSocketResponse(String action, Object response) {
				reply.set((JSONObject) response);
			}

			@Override
			public void onRequestNetworkError() {
				reply.set(new JSONObject());
			}
		});
		assertTrue(host.runUntil(() -> reply.get() != null, 10000));
		return reply.get();
	}
}
