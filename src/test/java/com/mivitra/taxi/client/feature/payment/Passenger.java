package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The passenger of the card tests, the cards the server holds for them and the card screen from the drawer. */
final class Passenger {
	static final String PHONE = "2025550143";

	/** A card the passenger saved earlier on another phone. */
	static void addCard(Host host, String number, boolean crossZone) throws Exception {
		JSONObject card = new JSONObject().put("cardNumber", number).put("cardHolder", "Ann Lee").put("expiredDate", "12/40")
				.put("cvv", "123").put("postalCode", "20001").put("gateway", "Braintree").put("isCrossZone", crossZone);
		assertTrue(SignedIn.send(host, "createCreditToken", card).optInt("returnCode") == 200);
	}

	/** The cards as the server holds them. */
	static JSONArray serverCards(Host host) throws Exception {
		return SignedIn.send(host, "getListCard", new JSONObject()).getJSONArray("data");
	}

	/** Opens the card screen from the main screen's drawer and waits for its list. */
	static QUpMainActivity openCards(Host host) {
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		host.runUntil(() -> false, 500);
		SignedIn.pickMenu(main, 1);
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
}
