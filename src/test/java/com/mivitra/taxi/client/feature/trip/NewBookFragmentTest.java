/*
 * Drives the booking screen, NewBookFragment inside QUpMainActivity, for a signed-in passenger
 * against a Host whose server supplies places, vehicles, fares, promo codes, cards and bookings.
 * open grants location, builds the activity, feeds a GPS fix and waits for the vehicles and a
 * pickup address. search returns a chosen place from SearchLocationActivity as the result of an
 * address field's request, fare waits for the price, up leaves the confirm header, and addCard
 * fills CardEditActivity. Tests then check the screen, the local databases and the last booking
 * the server holds, read as nested maps through lastBooking and map.
 */
package com.mivitra.taxi.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.request.VehicleTypeRadio;
import com.mivitra.taxi.host.Host;
import com.mivitra.taxi.library.map.QUpMap;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
public class NewBookFragmentTest {
	/**
	 * The default fix for most tests; pickupFromPinOrSearch uses longitude -90 instead.
	 */
	private static final double LAT = 38.8977, LNG = -77.0063;
	/**
	 * Bound for the waits that expect server replies or screen changes.
	 */
	private static final long WAIT = 20000;
	private Host host;
	private QUpMainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// Sign-in comes before any activity is built, in every test.
		SignedIn.signIn(host, "2025550123");
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the main screen (the booking screen by default), gives the device a fix there and waits for the vehicles. */
	private void open(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before the activity is built.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		// The booking fragment is the default content; requestView must exist before radio can
		// search it.
		assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewBookFragment
				&& main.findViewById(R.id.requestView) != null, WAIT));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The fix is fed through the shadow LocationManager as a GPS reading.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Ready once an SUV radio exists under requestView and the pickup field has an address.
		assertTrue(host.runUntil(() -> radio("SUV") != null && !text(R.id.tvAddFromPickUp).isEmpty(), WAIT));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// The result is ignored: an always-true condition with a zero bound, called after each
		// click.
		host.runUntil(() -> true, 0);
	}

	private VehicleTypeRadio radio(String name) {
		return find(main.findViewById(R.id.requestView), name);
	}

	/**
	 * Depth-first search for the first VehicleTypeRadio whose text equals the name. It returns
	 * null when none matches, which radio("SUV") gives while the vehicles are still loading.
	 */
	private static VehicleTypeRadio find(View view, String name) {
		if (view instanceof VehicleTypeRadio && name.equals(((VehicleTypeRadio) view).getText().toString())) {
			return (VehicleTypeRadio) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				VehicleTypeRadio found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks a place in SearchLocationActivity, opened by the given address field, as a row of its list does. */
	private void search(int field, String address, double lat, double lng) {
		click(field);
		// The address field starts SearchLocationActivity for a result; the request's intent then
		// builds that screen, so it gets the extras the booking screen passed.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
		BookingLocation place = new BookingLocation(address);
		// Geo is stored longitude first, then latitude.
		place.setGeo(new double[]{lng, lat});
		search.onItemRecentLocationClick(place);
		// The search screen's result code and intent are delivered back to main as the answer to
		// the request.
		shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		host.runUntil(() -> true, 0);
	}

	/** Waits for the fare estimate. */
	private double fare() {
		// The estimate counts as arrived once its text starts with a dollar sign.
		assertTrue(host.runUntil(() -> text(R.id.tvETAFare).startsWith("$"), WAIT));
		return amount();
	}

	private double amount() {
		// Keeps only digits and dots, so "$12.50" parses as 12.5.
		return Double.parseDouble(text(R.id.tvETAFare).replaceAll("[^0-9.]", ""));
	}

	/** The toolbar's Up, shown while the booking is confirmed, goes back to the vehicles. */
	private void up() {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		// Clicks each ImageButton child of the toolbar, which reaches the Up button without an id.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		host.runUntil(() -> true, 0);
	}

	/** A touch on the map, dy pixels below its middle. */
	private static void touch(View map, int action, float dy) {
		// Down and event times are both 0; x is always the map's horizontal centre.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f + dy, 0));
	}

	private void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		host.runUntil(() -> true, 0);
	}

	/** Fills in and sends the card screen the booking screen opened. */
	private void addCard(String number) {
		// The next started activity must be the card screen, and it is built from that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CardEditActivity.class.getName(), next.getComponent().getClassName());
		final CardEditActivity card = Robolectric.buildActivity(CardEditActivity.class, next).setup().get();
		((EditText) card.findViewById(R.id.edtCardHolder)).setText("Pat Lee");
		((EditText) card.findViewById(R.id.edtCardNumber)).setText(number);
		((EditText) card.findViewById(R.id.edtExpDate)).setText(String.format("12/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
		((EditText) card.findViewById(R.id.edtCVV)).setText("123");
		((EditText) card.findViewById(R.id.edtPostalCode)).setText("20001");
		// The expiry is December of the year after next, kept to two digits by % 100 so it stays
		// in the future. Submitting must make the card screen finish.
		card.onSubmitClick();
		assertTrue(host.runUntil(card::isFinishing, WAIT));
		host.runUntil(() -> true, 0);
	}

	/** The booking the server holds last, as its request. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> lastBooking() {
		List<Map<String, Object>> bookings = host.server.bookings();
		// Null when the server holds no booking yet, which callers use as a wait condition.
		return bookings.isEmpty() ? null : bookings.get(bookings.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		// Unchecked cast used to read nested request maps; a value that is not a map fails with
		// ClassCastException.
		return (Map<String, Object>) value;
	}

	@Test
	public void pickupFromPinOrSearch() {
		// At 90° W the map's pixel maths keep the longitude exact, so a drag straight down the screen changes the latitude alone.
		host.server.addPlace("Union Station", LAT, -90);
		// The fix sits on the registered place, so the pickup field names it.
		open(LAT, -90);
		assertTrue(text(R.id.tvAddFromPickUp).startsWith("Union Station"));

		// A tap's sample marks where the pin stands; then a drag straight down names the place the pin is moved to.
		NewBookFragment book = (NewBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The map fragment is a child of NewBookFragment, so it is found through the child
		// fragment manager.
		View map = book.getChildFragmentManager().findFragmentById(R.id.map).getView();
		touch(map, MotionEvent.ACTION_DOWN, 0);
		touch(map, MotionEvent.ACTION_UP, 0);
		// The condition is never true, so the call returns only when its 1000 bound runs out,
		// keeping the tap apart from the drag.
		host.runUntil(() -> false, 1000);
		touch(map, MotionEvent.ACTION_DOWN, 0);
		// Moves at 100 and then 200 pixels down, ending with an up at 200, make a single drag.
		touch(map, MotionEvent.ACTION_MOVE, 100);
		touch(map, MotionEvent.ACTION_MOVE, 200);
		touch(map, MotionEvent.ACTION_UP, 200);
		QUpMap pin = (QUpMap) main.findViewById(R.id.map);
		// The place is registered at the pin's target after the drag, so only a lookup of that
		// point can name Capitol.
		host.server.addPlace("Capitol", pin.target().latitude, pin.target().longitude);
		assertTrue(host.runUntil(() -> text(R.id.tvAddFromPickUp).startsWith("Capitol"), WAIT));

		// A place picked through search replaces the address the pin gave.
		search(R.id.tvAddFromPickUp, "Navy Yard", 38.876, -76.995);
		assertEquals("Navy Yard", text(R.id.tvAddFromPickUp));
	}

	@Test
	public void destinationChosenAndCleared() {
		open(LAT, LNG);
		search(R.id.tvAddToPickUp, "Navy Yard", 38.876, -76.995);
		assertEquals("Navy Yard", text(R.id.tvAddToPickUp));
		// The clear button shows only while a destination is set.
		assertEquals(View.VISIBLE, main.findViewById(R.id.imClearDestination).getVisibility());

		click(R.id.imClearDestination);
		assertEquals("", text(R.id.tvAddToPickUp));
		assertEquals(View.GONE, main.findViewById(R.id.imClearDestination).getVisibility());
	}

	@Test
	public void vehiclesDriversAndFare() {
		open(LAT, LNG);
		assertNotNull(radio("Sedan"));
		// The pin's text gains a minutes figure once driver times arrive.
		assertTrue(host.runUntil(() -> text(R.id.pinView).contains("min"), WAIT));
		search(R.id.tvAddToPickUp, "Navy Yard", 38.876, -76.995);
		click(R.id.btnRequestCab);
		// The first press of the request button opens the confirm header with a fare instead of
		// booking.
		assertEquals(View.VISIBLE, main.findViewById(R.id.headerConfirm).getVisibility());
		double sedan = fare();

		up();
		// Up hides the confirm header again.
		assertEquals(View.GONE, main.findViewById(R.id.headerConfirm).getVisibility());
		radio("SUV").performClick();
		click(R.id.btnRequestCab);
		// With SUV picked, the estimate for the same trip must be higher than Sedan's.
		assertTrue(fare() > sedan);
	}

	/** Types a code into the promo dialog and presses OK. */
	private void promo(String code) {
		// Opens the promo dialog and types into its first EditText, found by walking the dialog
		// window's views.
		click(R.id.containPromo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(code);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		host.runUntil(() -> true, 0);
	}

	/** The text of the message dialog showing, or null. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog is showing or the one showing has no android.R.id.message view.
		TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Depth-first search for the first EditText under the view; null if there is none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEdit(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void promoCode() {
		open(LAT, LNG);
		search(R.id.tvAddToPickUp, "Navy Yard", 38.876, -76.995);
		click(R.id.btnRequestCab);
		double full = fare();

		// A blank code is refused by a toast at once, without a wait.
		promo("  ");
		assertEquals(main.getString(R.string.promo_code_empty), ShadowToast.getTextOfLatestToast());
		promo("NOSUCH");
		// An unknown code gets a message dialog and leaves tvPromoCode empty.
		assertTrue(host.runUntil(() -> main.getString(R.string.promo_code_invalid).equals(message()), WAIT));
		assertEquals("", text(R.id.tvPromoCode));

		promo("WELCOME");
		assertTrue(host.runUntil(() -> "WELCOME".equals(text(R.id.tvPromoCode)), WAIT));
		// The accepted code must bring the estimate below the full fare read before any code.
		assertTrue(host.runUntil(() -> text(R.id.tvETAFare).startsWith("$") && amount() < full, WAIT));
	}

	/** Waits for the next screen the app starts. */
	private Intent next() {
		final Intent[] next = new Intent[1];
		// Each polled intent is kept in the array so the lambda can hand it out; the assert fails
		// after WAIT.
		assertTrue(host.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, WAIT));
		return next[0];
	}

	@Test
	public void bookNow() {
		open(LAT, LNG);
		search(R.id.tvAddToPickUp, "Navy Yard", 38.876, -76.995);
		click(R.id.btnRequestCab);
		assertEquals(View.VISIBLE, main.findViewById(R.id.headerConfirm).getVisibility());
		fare();
		// The second press, with the fare shown, sends the booking.
		click(R.id.btnRequestCab);

		Intent detail = next();
		assertEquals(MyBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		String bookId = detail.getStringExtra("book");
		// The detail screen's book extra matches the server's last bookId.
		assertEquals(bookId, lastBooking().get("bookId"));
		assertEquals("pending", lastBooking().get("status"));
		assertEquals("Sedan", map(lastBooking().get("request")).get("vehicleTypeRequest"));
		assertEquals(1.0, ((Number) map(lastBooking().get("request")).get("paymentType")).doubleValue(), 0); // cash, the default
		// The booking is also stored locally in BookDB with the chosen destination.
		Book book = BookDB.getInstance(main).getBooking(bookId);
		assertEquals("Navy Yard", book.getDestination().getAddress());
		assertEquals(View.GONE, main.findViewById(R.id.headerConfirm).getVisibility());
	}

	@Test
	public void bookAhead() {
		open(LAT, LNG);
		click(R.id.btnPreBook);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is set to two days ahead and the time, below, to 9:30, each accepted with OK.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> true, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> true, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llTime).getVisibility());
		assertNotEquals(main.getString(R.string.now), text(R.id.tvTimePickup));
		// With a time chosen the request button hides and btnPreBook sends the reservation.
		assertEquals(View.GONE, main.findViewById(R.id.btnRequestCab).getVisibility());
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG")); // a device showing Arabic digits
		click(R.id.btnPreBook);
		// The default locale is restored right after the sending click, so only that request is
		// built under the Arabic locale.
		Locale.setDefault(locale);

		// A reservation moves the content frame to MyBookActivity.
		assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyBookActivity, WAIT));
		assertEquals(true, lastBooking().get("reservation"));
		// Java's \d matches only ASCII 0-9 by default, so digits formatted for the Arabic locale
		// would fail this pattern, as would a missing millisecond or Z part.
		assertTrue(((String) map(lastBooking().get("request")).get("pickUpTime")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
		// Reads the first 10 stored reservations from BookDB; exactly one is there, carrying the
		// server's bookId.
		List<Book> reservations = BookDB.getInstance(main).getListBooking(0, 10, true);
		assertEquals(1, reservations.size());
		assertEquals(lastBooking().get("bookId"), reservations.get(0).getBookId());
	}

	@Test
	public void flightNoteAndHourlyPackageTravelWithBooking() {
		host.server.addAirport("Reagan Airport", 38.8512, -77.0402, 2000);
		// The fix is placed at the airport's own coordinates.
		open(38.8512, -77.0402);
		click(R.id.btnRequestCab);
		// At an airport the confirm header shows the flight info and meet-and-greet fields.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.llFlightInfo).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.containMeetGreet).getVisibility() == View.VISIBLE, WAIT));
		((EditText) main.findViewById(R.id.edtAirline)).setText("Delta");
		((EditText) main.findViewById(R.id.edtFlight)).setText("DL 123");
		((Spinner) main.findViewById(R.id.spnMeetGreet)).setSelection(1);
		((EditText) main.findViewById(R.id.edtNote)).setText("Gate 4");
		click(R.id.btnRequestCab);
		assertTrue(host.runUntil(() -> lastBooking() != null, WAIT));
		Map<String, Object> request = map(lastBooking().get("request"));
		assertEquals("Gate 4", request.get("note"));
		// The request carries the note and type 1, with the flight details under
		// moreInfo.flightInfo.
		assertEquals(1.0, ((Number) request.get("type")).doubleValue(), 0);
		Map<String, Object> flight = map(map(request.get("moreInfo")).get("flightInfo"));
		assertEquals("Delta", flight.get("airline"));
		assertEquals("DL 123", flight.get("flightNumber"));
		// flightInfo's type arrives as the string "1", not a number.
		assertEquals("1", flight.get("type"));

		// After the booking the confirm header hides and llHour appears for the hourly option.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.llHour).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.headerConfirm).getVisibility() == View.GONE, WAIT));
		click(R.id.cbHourly);
		final Spinner packages = (Spinner) main.findViewById(R.id.spnHourly);
		// The hourly package list fills to three entries before position 1 is picked.
		assertTrue(host.runUntil(() -> packages.getCount() == 3, WAIT));
		packages.setSelection(1);
		// Two presses as in bookNow: the first shows the confirm header, the second sends.
		click(R.id.btnRequestCab);
		click(R.id.btnRequestCab);
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // a second booking for now is confirmed
		assertTrue(host.runUntil(() -> host.server.bookings().size() == 2, WAIT));
		request = map(lastBooking().get("request"));
		// An hourly booking is sent as type 3 with the picked package's id and name.
		assertEquals(3.0, ((Number) request.get("type")).doubleValue(), 0);
		assertEquals("Sedan-4h", request.get("packageRateId"));
		assertEquals("4 hours", request.get("packageRateName"));
	}

	@Test
	public void cardAddedOrPicked() {
		open(LAT, LNG);
		click(R.id.btnRequestCab);
		assertEquals(main.getString(R.string.cash), text(R.id.tvCreditCard)); // the fleet's cash is the default
		click(R.id.tvCreditCard);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvAddNewCard).performClick();
		// Adding a card goes through CardEditActivity; after it finishes, the new card's last four
		// digits show as the payment.
		addCard("4111111111111111");
		assertEquals("***1111", text(R.id.tvCreditCard));

		click(R.id.tvCreditCard);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView cards = (ListView) dialog.findViewById(R.id.lvCards);
		// Two rows, the cash entry and the added card, in an order worked out below.
		assertEquals(2, cards.getAdapter().getCount());
		// A row shown again for the other card takes that card's client id alone and shows its own.
		View row = cards.getAdapter().getView(0, null, cards);
		// The row built for position 0 is reused for position 1, so text typed into it must reach
		// card 1 only.
		cards.getAdapter().getView(1, row, cards);
		((EditText) row.findViewById(R.id.edtClient)).setText("C-7");
		assertEquals("C-7", ((CreditCard) cards.getAdapter().getItem(1)).getClientId());
		assertNotEquals("C-7", ((CreditCard) cards.getAdapter().getItem(0)).getClientId());
		// Binding the row back to card 0 must show that card's own empty client id.
		cards.getAdapter().getView(0, row, cards);
		assertEquals("", ((EditText) row.findViewById(R.id.edtClient)).getText().toString());
		// Picks whichever of the first two rows is not the cash entry, whose local token is cash.
		int card = "cash".equals(((CreditCard) cards.getAdapter().getItem(0)).getLocalToken()) ? 1 : 0;
		cards.performItemClick(cards.getAdapter().getView(card, null, cards), card, card);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming stores the picked card as the default in UserInfoDB, masked except its last
		// four digits.
		assertEquals("XXXXXXXXXXXX1111", UserInfoDB.getInstance(main).getCreditCardDefault(false).getCardMask());

		click(R.id.btnRequestCab);
		assertTrue(host.runUntil(() -> lastBooking() != null, WAIT));
		// The booking's psgInfo.creditInfo carries the same mask, so it was paid with the picked
		// card.
		assertEquals("XXXXXXXXXXXX1111", map(map(lastBooking().get("psgInfo")).get("creditInfo")).get("cardMask"));
	}
}
