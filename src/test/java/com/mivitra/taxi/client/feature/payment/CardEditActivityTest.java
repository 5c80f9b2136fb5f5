/*
 * Exercises CardEditActivity against the host's fake server. It covers adding a card from the
 * cards list, the check on each field before sending, whether the postal code is shown, editing a
 * stored card, the message for each returned error code, and a card scan that comes back
 * cancelled. type feeds text one character at a time so the field watchers reformat it. Many steps
 * just run the host loop for a fixed time, so replies and toasts can land before the asserts.
 */
package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.host.Host;

import io.card.payment.CardIOActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// Passenger.PHONE is the same signed-in passenger the Passenger helpers use to add and
		// read cards.
		SignedIn.signIn(host, Passenger.PHONE);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private CardEditActivity open(Intent intent) {
		CardEditActivity edit = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
		// The condition is never true, so this always runs the host for the full 500, letting the
		// screen's startup requests be answered.
		host.runUntil(() -> false, 500);
		return edit;
	}

	/** Types the text key by key, so the field's watcher sees each one. */
	private static void type(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		field.setText("");
		for (char key : text.toCharArray()) {
			// Appending one character at a time fires the watcher on each insertion; typing "1240"
			// into the expiry field leaves "12/40".
			field.append(String.valueOf(key));
		}
	}

	private static void fill(Activity screen, String holder, String number, String expiry, String cvv, String zip) {
		type(screen, R.id.edtCardHolder, holder);
		type(screen, R.id.edtCardNumber, number);
		type(screen, R.id.edtExpDate, expiry);
		type(screen, R.id.edtCVV, cvv);
		type(screen, R.id.edtPostalCode, zip);
	}

	private static int icon(Activity screen) {
		// Element 2 of the compound drawables is the end icon, and its resource id tells which
		// card brand was detected.
		return shadowOf(((TextView) screen.findViewById(R.id.edtCardNumber)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void addsACardThatJoinsTheList() throws Exception {
		QUpMainActivity main = Passenger.openCards(host);
		main.findViewById(R.id.btn_add_personal_card).performClick();
		// Host.follow returns the activity that the click on main started.
		CardEditActivity edit = (CardEditActivity) Host.follow(main);
		host.runUntil(() -> false, 500);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edtPostalCode).getVisibility());
		// A 15-digit number starting 37 with a four-digit security code shows the bt_amex icon.
		fill(edit, "Ann Lee", "378282246310005", "1240", "1234", "20001");
		assertEquals("12/40", ((TextView) edit.findViewById(R.id.edtExpDate)).getText().toString());
		assertEquals(R.drawable.bt_amex, icon(edit));
		shadowOf(edit).clickMenuItem(R.id.actionDone);
		assertTrue(host.runUntil(edit::isFinishing, 5000));
		ListView cards = main.findViewById(R.id.lvCard);
		// The list grows to two rows, and the new card sits at position 1.
		assertTrue(host.runUntil(() -> cards.getCount() == 2, 5000));
		assertEquals("XXXXXXXXXXXX0005", ((CreditCard) cards.getItemAtPosition(1)).getCardMask());
		assertEquals("American Express", UserInfoDB.getInstance(main).getCreditCards(false).get(1).getCardType());
		// On the server it is the only card, so it sits at index 0.
		assertEquals("XXXXXXXXXXXX0005", Passenger.serverCards(host).getJSONObject(0).getString("cardMask"));
	}

	@Test
	public void checksEachFieldBeforeSending() {
		CardEditActivity edit = open(CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), false));
		// Each row is holder, number, expiry, security code, postal code and the expected toast,
		// and each breaks one field: an empty holder, a number whose last digit differs from the
		// valid 4111111111111111, expiry 0120, a three-digit code with an Amex number, and an
		// empty postal code.
		String[][] cases = {
				{"", "4111111111111111", "1240", "123", "20001", "Please enter the cardholder name."},
				{"Ann Lee", "4111111111111112", "1240", "123", "20001", "The card number is not valid."},
				{"Ann Lee", "4111111111111111", "0120", "123", "20001", "The expiry date must be in MM/YY form."},
				{"Ann Lee", "378282246310005", "1240", "123", "20001", "The security code is not valid."},
				{"Ann Lee", "4111111111111111", "1240", "123", "", "Please enter the postal code."}};
		for (String[] c : cases) {
			fill(edit, c[0], c[1], c[2], c[3], c[4]);
			shadowOf(edit).clickMenuItem(R.id.actionDone);
			// 100 gives the toast time to appear before it is read.
			host.runUntil(() -> false, 100);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(R.drawable.bt_visa, icon(edit));
		// Since every row failed, nothing was sent and the screen is still open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void postalCodeShowsOnlyWhenAskedFor() {
		host.server.setCardSettings(false, false);
		CardEditActivity edit = open(CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), false));
		// With both card settings off, the postal code field becomes GONE once the settings
		// arrive, and the form below is accepted with an empty postal code.
		assertTrue(host.runUntil(() -> edit.findViewById(R.id.edtPostalCode).getVisibility() == View.GONE, 5000));
		fill(edit, "Ann Lee", "4111111111111111", "1240", "123", "");
		shadowOf(edit).clickMenuItem(R.id.actionDone);
		assertTrue(host.runUntil(edit::isFinishing, 5000));
		host.server.setCardSettings(true, true);
		CardEditActivity affiliate = open(CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), true));
		// With both settings on, the affiliate form (getIntent with true) also hides the postal
		// code.
		assertEquals(View.GONE, affiliate.findViewById(R.id.edtPostalCode).getVisibility());
	}

	@Test
	public void editsACard() throws Exception {
		Passenger.addCard(host, "4111111111111111", false);
		// The server's JSON is turned into a CreditCard with Gson and handed over as the "card"
		// extra, as an edit would receive it.
		CreditCard card = new Gson().fromJson(Passenger.serverCards(host).getJSONObject(0).toString(), CreditCard.class);
		Intent intent = CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), false).putExtra("card", card);
		CardEditActivity edit = open(intent);
		assertEquals("Ann Lee", ((TextView) edit.findViewById(R.id.edtCardHolder)).getText().toString());
		type(edit, R.id.edtCardNumber, "5555555555554444");
		// "1141" is reformatted to "11/41", which is the form the server stores.
		type(edit, R.id.edtExpDate, "1141");
		type(edit, R.id.edtCVV, "321");
		shadowOf(edit).clickMenuItem(R.id.actionDone);
		assertTrue(host.runUntil(edit::isFinishing, 5000));
		JSONObject saved = Passenger.serverCards(host).getJSONObject(0);
		assertEquals("XXXXXXXXXXXX4444", saved.getString("cardMask"));
		assertEquals("11/41", saved.getString("expiredDate"));
		// The server still holds one card, so the edit replaced the card instead of adding one.
		assertEquals(1, Passenger.serverCards(host).length());
	}

	@Test
	public void eachErrorCodeShowsItsMessage() throws Exception {
		CardEditActivity edit = open(CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), false));
		String[][] toasts = {{"421", "The card number is not valid."}, {"81703", "This card type is not accepted."},
				{"999", "The card could not be added. Please check the details and try again."}};
		for (String[] c : toasts) {
			// The socket reply is fed straight to the activity with only a returnCode, so each
			// code's message can be checked without the server.
			edit.onSocketResponse("createCreditToken", new JSONObject().put("returnCode", Integer.parseInt(c[0])));
			host.runUntil(() -> false, 100);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Code 452 brings up a dialog rather than a toast, and its message includes the
		// passenger's full phone number.
		edit.onSocketResponse("createCreditToken", new JSONObject().put("returnCode", 452));
		host.runUntil(() -> false, 100);
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(UserInfoDB.getInstance(edit).getFullPhone()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void scanningAnswersAsCancelled() {
		CardEditActivity edit = open(CardEditActivity.getIntent(RuntimeEnvironment.getApplication(), false));
		type(edit, R.id.edtCardNumber, "4111111111111111");
		edit.findViewById(R.id.btn_scan_card).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CardEditActivity.SCAN_CARD, scan.requestCode);
		CardIOActivity scanner = Robolectric.buildActivity(CardIOActivity.class, scan.intent).setup().get();
		// The scanner finishes as soon as it is set up here, with RESULT_CANCELED as its result.
		assertTrue(scanner.isFinishing());
		shadowOf(edit).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		// A cancelled scan leaves the number that was already typed.
		assertEquals("4111111111111111", ((TextView) edit.findViewById(R.id.edtCardNumber)).getText().toString());
	}
}
