package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.host.Host;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The passenger of the receipt tests: signs in (SignedIn), saves a profile as the profile screen
 * does, and takes trips the stand-in dispatcher completes.
 */
final class Rider {
	static final String PHONE = "2025550123";
	static final String EMAIL = "ria.lane@example.com";

	static void signIn(Host host) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// as on a new install: the app's database helpers are singletons that outlive a test
		ReceiptDB.getInstance(app).clear();
		SignedIn.signIn(host, PHONE);

		JSONObject saved = SignedIn.send(host, "editProfile", ServiceUtils.getJSONUpdatePassengerInfo("", EMAIL, "Ria", "Lane", 0))
				.getJSONObject("response");
		UserInfo info = new UserInfo();
		info.setEmail(saved.getString("email"));
		info.setFirstName(saved.getString("firstName"));
		info.setLastName(saved.getString("lastName"));
		info.setAvatar(saved.getString("avatar"));
		info.setEditedProfile(true);
		UserInfoDB.getInstance(app).updatePassengerInfo(info);
	}

	/**
	 * Signs out as the menu's exit does, so the next test starts signed out: the app's database
	 * helpers are singletons that outlive a test.
	 */
	static void signOut(Host host) {
		Context app = RuntimeEnvironment.getApplication();
		host.service().logOut(new SignedIn.Reply());
		host.runUntil(() -> !UserInfoDB.getInstance(app).isHaveUserData(), 15000);
	}

	/** A trip the dispatcher books for the rider, a driver takes and completes; its booking id. */
	static String completeTrip(Host host) {
		return completeTrip(host, "1");
	}

	/** The same, paid as paymentType says (1 cash, 2 personal card). */
	static String completeTrip(Host host, String paymentType) {
		String bookId = (String) host.server.push("nb", SignedIn.of("phone", "+1" + PHONE, "lat", "40.7580", "lng", "-73.9855",
				"destLat", "40.7484", "destLng", "-73.9857", "paymentType", paymentType)).get("bookId");
		host.server.push("accept", bookId);
		host.server.push("complete", bookId);
		return bookId;
	}

	/** The receipt the server holds for a booking. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> receipt(Host host, String bookId) {
		for (Map<String, Object> booking : host.server.bookings()) {
			if (bookId.equals(booking.get("bookId"))) {
				return (Map<String, Object>) booking.get("receipt");
			}
		}
		return null;
	}

	/** An amount as the screens show a USD amount. */
	static String usd(Object amount) {
		return String.format(Locale.US, "$%.2f", ((Number) amount).doubleValue());
	}

	/** The main screen, with Receipts picked in its menu. */
	static QUpMainActivity openReceipts(Host host) {
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		SignedIn.pickMenu(main, 4);
		assertTrue(host.runUntil(() -> main.findViewById(R.id.lvReceipt) != null, 5000));
		return main;
	}
}
