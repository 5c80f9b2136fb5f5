/*
 * Tests MyBookDetailActivity for the booking that setUp sends and stores through Booked.book. The
 * title and driver panel follow status pushes from the host server, and map state is read from the
 * private carMarker and polyRoutes fields via ReflectionHelpers once open() has seen isMapLoaded.
 * Further tests cover switching bookings through onNewIntent, cancelling with and without a fee,
 * editing the note and the destination, calling the driver, sharing the tracking link, and the
 * not-me flow that replaces the booking. Most changes are checked on screen, in BookDB and in the
 * server's copy of the booking.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.host.Host;
import com.mivitra.taxi.library.map.QUpMarker;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyBookDetailActivityTest {
	/**
	 * This is the pickup Booked.place gives "1 Main St", which stores longitude first; LatLng
	 * takes latitude first.
	 */
	private static final LatLng PICKUP = new LatLng(38.8977, -77.0365);
	private Host host;
	private String bookId;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		SignedIn.signIn(host, Booked.PHONE);
		// Google's directions are out of reach here, so routes come from the location server, as
		// they do once the booking screen has found Google failing.
		PsgActivity.isDirectionError = true;
		bookId = Booked.book(host);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private MyBookDetailActivity open() {
		Intent intent = new Intent(Booked.context(), MyBookDetailActivity.class).putExtra("book", bookId);
		MyBookDetailActivity detail = Robolectric.buildActivity(MyBookDetailActivity.class, intent).setup().get();
		// The map loads asynchronously, and the car and route helpers read nothing useful before
		// isMapLoaded turns true.
		assertTrue(host.runUntil(() -> ReflectionHelpers.<Boolean>getField(detail, "isMapLoaded"), 10000));
		return detail;
	}

	/** Moves the booking on as the dispatcher does and waits until the open screen shows the new status. */
	private void push(MyBookDetailActivity detail, String action, int status) {
		// The push is sent from the server side, and the wait ends only when the open screen's
		// Book carries the expected status.
		host.server.push(action, bookId);
		assertTrue(host.runUntil(() -> detail.getBook().getStatus() == status, 10000));
	}

	private static Marker car(MyBookDetailActivity detail) {
		QUpMarker<?> car = ReflectionHelpers.getField(detail, "carMarker");
		// carMarker wraps the Google Maps Marker. A null field means no car is shown, and the
		// helper returns null for it.
		return car == null ? null : (Marker) car.getObject();
	}

	/** The last point of the route drawn last, or null before any. */
	private static LatLng routeEnd(MyBookDetailActivity detail) {
		List<?> routes = ReflectionHelpers.getField(detail, "polyRoutes");
		if (routes == null) {
			return null;
		}
		// The end point is taken from the private points list of the last polyline in polyRoutes.
		// An empty route list would throw here rather than return null.
		List<LatLng> points = ReflectionHelpers.getField(routes.get(routes.size() - 1), "points");
		return points.get(points.size() - 1);
	}

	private static boolean near(LatLng a, LatLng b) {
		// Each axis must differ by less than 1e-4 degrees. For example, 38.89775 against 38.8977
		// differs by 5e-5 and counts as near, and a null position never does.
		return a != null && Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> serverBooking(String id) {
		for (Map<String, Object> booking : host.server.bookings()) {
			if (booking.get("bookId").equals(id)) {
				return booking;
			}
		}
		return null;
	}

	@Test
	public void showsTheDriverAndTracksTheCar() {
		MyBookDetailActivity detail = open();
		assertEquals("Pending", detail.getSupportActionBar().getTitle());
		assertEquals(View.GONE, detail.findViewById(R.id.containerDriver).getVisibility());

		push(detail, "accept", Book.CONFIRM);
		assertEquals("Confirmed", detail.getSupportActionBar().getTitle());
		assertEquals("Alan", text(detail, R.id.tvDriverNameCA));
		assertEquals("SE-101", text(detail, R.id.vehicleType));
		// The driver's phone comes later than the name and plate, so it is waited for.
		assertTrue(host.runUntil(() -> "+12025550111".equals(text(detail, R.id.tvPhone)), 10000));
		// getTrackingDrv places the car and the route runs from it to the pickup
		assertTrue(host.runUntil(() -> car(detail) != null && near(routeEnd(detail), PICKUP), 10000));

		@SuppressWarnings("unchecked")
		List<Double> geo = (List<Double>) ((Map<String, Object>) host.server.push("f3", bookId).get("push")).get("geo");
		LatLng moved = new LatLng(geo.get(1), geo.get(0));
		assertTrue(host.runUntil(() -> near(car(detail).getPosition(), moved), 10000));

		// confirmed as a reservation the car goes; started, a new car follows the driver
		push(detail, "confirmed", Book.CONFIRM_PRE);
		// Under CONFIRM_PRE the car marker is cleared to null.
		assertNull(car(detail));
		push(detail, "startedTrip", Book.CONFIRM);
		assertTrue(host.runUntil(() -> car(detail) != null, 10000));
		@SuppressWarnings("unchecked")
		List<Double> next = (List<Double>) ((Map<String, Object>) host.server.push("f3", bookId).get("push")).get("geo");
		LatLng movedAgain = new LatLng(next.get(1), next.get(0));
		assertTrue(host.runUntil(() -> near(car(detail).getPosition(), movedAgain), 10000));
	}

	@Test
	public void aNewIntentShowsItsBookingWithItsDriver() throws Exception {
		MyBookDetailActivity detail = open();
		String other = Booked.book(host);
		host.server.push("accept", other);
		BookDB books = BookDB.getInstance(detail);
		assertTrue(host.runUntil(() -> books.getBooking(other).getStatus() == Book.CONFIRM, 10000));
		// stored before its driver's details came: the screen asks for them
		Book stored = books.getBooking(other);
		// The plate is blanked in BookDB, and after onNewIntent the test waits until it holds
		// SE-101 again from the server.
		stored.setPlateNumber("");
		books.updateBook(stored);
		detail.onNewIntent(new Intent(detail, MyBookDetailActivity.class).putExtra("book", other));
		assertTrue(host.runUntil(() -> "SE-101".equals(books.getBooking(other).getPlateNumber()), 10000));
		assertEquals(other, detail.getBook().getBookId());

		// a booking no longer stored goes back to the bookings
		detail.onNewIntent(new Intent(detail, MyBookDetailActivity.class).putExtra("book", "404"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void cancelsFreeBeforeADriverAndWithAFeeAfter() throws Exception {
		MyBookDetailActivity detail = open();
		// Before a driver accepts, the confirmation mentions no fee. Cancelling removes the
		// booking from BookDB, marks it canceled on the server, and starts QUpMainActivity with
		// FragmentEvent action 2.
		assertTrue(detail.findViewById(R.id.btnCancelBook).isShown());
		detail.findViewById(R.id.btnCancelBook).performClick();
		AlertDialog confirm = Booked.dialog(host, null);
		assertEquals("Do you want to cancel this booking?", Booked.message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(detail::isFinishing, 10000));
		assertNull(BookDB.getInstance(detail).getBooking(bookId));
		assertEquals("canceled", serverBooking(bookId).get("status"));
		Intent home = SignedIn.started(detail, i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(QUpMainActivity.class.getName()));
		assertEquals(2, ((FragmentEvent) home.getSerializableExtra("event")).getAction());

		bookId = Booked.book(host);
		MyBookDetailActivity accepted = open();
		push(accepted, "accept", Book.CONFIRM);
		assertTrue(accepted.findViewById(R.id.btnCancelBook).isShown());
		accepted.findViewById(R.id.btnCancelBook).performClick();
		// Passing the earlier dialog makes Booked.dialog wait for a new one instead of returning
		// the dialog already seen. Once accepted, both the confirmation and the result mention the
		// fee.
		confirm = Booked.dialog(host, confirm);
		assertEquals("A cancellation fee of $5.00 will be charged. Do you want to cancel this booking?", Booked.message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog charged = Booked.dialog(host, confirm);
		assertEquals("Your booking was canceled. A fee of $5.00 was charged.", Booked.message(charged));
		assertNull(BookDB.getInstance(detail).getBooking(bookId));
		charged.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(accepted::isFinishing, 10000));
	}

	@Test
	public void editsTheNote() {
		MyBookDetailActivity detail = open();
		detail.findViewById(R.id.tvEditNote).performClick();
		AlertDialog edit = Booked.dialog(host, null);
		// The note's field is found by searching the dialog's decor view, so the test does not
		// depend on a layout id.
		EditText note = findEditText((ViewGroup) edit.getWindow().getDecorView());
		assertEquals("gate 2", note.getText().toString());
		note.setText("gate 3, blue door");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> "gate 3, blue door".equals(text(detail, R.id.tvNote)), 10000));
		assertEquals("gate 3, blue door", BookDB.getInstance(detail).getBooking(bookId).getNote());
		assertEquals("gate 3, blue door", ((Map<?, ?>) serverBooking(bookId).get("request")).get("note"));
	}

	private static EditText findEditText(ViewGroup group) {
		// Depth-first search that returns the first EditText met in child order, or null if the
		// tree holds none.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			EditText found = child instanceof EditText ? (EditText) child
					: child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void changesTheDestinationOnBoard() {
		MyBookDetailActivity detail = open();
		push(detail, "accept", Book.CONFIRM);
		push(detail, "pickup", Book.IN_CAR);
		// A car position is pushed after pickup, before the destination is edited.
		host.server.push("f3", bookId);
		detail.findViewById(R.id.tvEditToBook).performClick();
		Intent started = SignedIn.started(detail, i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(SearchLocationActivity.class.getName()));
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, started).setup().get();
		// the history lists the trip's places, newest first: the destination, then the pickup
		ListView history = search.findViewById(R.id.lvLocation);
		assertTrue(host.runUntil(() -> history.getCount() == 2, 10000));
		// Row 1 is the pickup, so the new destination becomes "1 Main St". The redrawn route
		// therefore ends at PICKUP.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertTrue(search.isFinishing());
		// The search's result code and intent are handed to the detail screen under the request
		// intent that it started.
		shadowOf(detail).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		assertTrue(host.runUntil(() -> "1 Main St".equals(text(detail, R.id.tvDestination)), 10000));
		assertEquals("1 Main St", BookDB.getInstance(detail).getBooking(bookId).getDestination().getAddress());
		assertEquals("1 Main St", ((Map<?, ?>) ((Map<?, ?>) serverBooking(bookId).get("request")).get("destination")).get("address"));
		assertTrue(host.runUntil(() -> near(routeEnd(detail), PICKUP), 10000));
	}

	@Test
	public void callsTheDriver() {
		MyBookDetailActivity detail = open();
		push(detail, "accept", Book.CONFIRM);
		assertTrue(detail.findViewById(R.id.btnCall).isClickable());
		detail.findViewById(R.id.btnCall).performClick();
		// The call button first asks for CALL_PHONE. The test grants it, then replays
		// onRequestPermissionsResult with the same request code, after which an ACTION_CALL intent
		// to the driver's number is started.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent call = SignedIn.started(detail, i -> Intent.ACTION_CALL.equals(i.getAction()));
		assertEquals("+12025550111", call.getData().getSchemeSpecificPart().trim());
	}

	@Test
	public void sharesTheTrackingLink() {
		MyBookDetailActivity detail = open();
		push(detail, "accept", Book.CONFIRM);
		detail.findViewById(R.id.btnLinkTrack).performClick();
		Intent[] chooser = new Intent[1];
		// A one-slot array lets the lambda keep the chooser intent it found, because the lambda
		// cannot assign a local variable.
		assertTrue(host.runUntil(() -> (chooser[0] = SignedIn.started(detail, i -> Intent.ACTION_CHOOSER.equals(i.getAction()))) != null, 10000));
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the server URL followed by "/track/" and the token stored on the
		// server's copy of the booking.
		assertEquals(host.server.getUrl() + "/track/" + serverBooking(bookId).get("token"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void notMeReplacesTheBooking() {
		MyBookDetailActivity detail = open();
		push(detail, "accept", Book.CONFIRM);
		push(detail, "pickup", Book.IN_CAR);
		// Confirming not-me marks the old booking notMe on the server and removes it from BookDB.
		// The screen then moves to a new booking that is pending both on the server and in BookDB.
		detail.findViewById(R.id.btnWrongPsg).performClick();
		AlertDialog confirm = Booked.dialog(host, null);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog done = Booked.dialog(host, confirm);
		assertEquals("Your booking has been received.", Booked.message(done));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> !detail.getBook().getBookId().equals(bookId), 10000));

		assertEquals("notMe", serverBooking(bookId).get("status"));
		assertNull(BookDB.getInstance(detail).getBooking(bookId));
		String newId = detail.getBook().getBookId();
		assertEquals("pending", serverBooking(newId).get("status"));
		assertEquals(Book.PENDING, BookDB.getInstance(detail).getBooking(newId).getStatus());
		assertEquals("Pending", detail.getSupportActionBar().getTitle());
	}
}
