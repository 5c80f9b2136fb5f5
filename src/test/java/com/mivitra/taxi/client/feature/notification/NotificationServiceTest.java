/*
 * Drives NotificationService the way a Firebase message would. Each call to firebase takes a push
 * from the host's fake server, turns it into the service's intent extras and starts the service.
 * The test then checks the effect on the booking in BookDB and ReceiptDB, or on the posted
 * notifications. setUp signs in against a fresh Host and tearDown closes it. Every check polls
 * through waitFor, because the service's effects land while the host loop runs. The test ends by
 * clearing the stored passenger and showing that a message then changes nothing.
 */
package com.mivitra.taxi.client.feature.notification;

import static com.mivitra.taxi.client.core.app.SignedIn.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.host.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	/**
	 * One number serves both to sign in and to make every booking, so the server's pushes match
	 * the stored passenger.
	 */
	private static final String PHONE = "2025550188";
	private Host host;
	private Context app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		// Signing out first means signIn always starts from a signed-out application, whatever an
		// earlier test left in it.
		SignedIn.signOut(app);
		SignedIn.signIn(host, PHONE);
	}

	@After
	public void tearDown() {
		host.close();
		SignedIn.signOut(app);
	}

	private boolean waitFor(BooleanSupplier condition) {
		// Runs the host until the condition holds, or gives up after 20000 and returns false,
		// which the assertTrue calls then fail on.
		return host.runUntil(condition, 20000);
	}

	private Book stored(String bookId) {
		// Yields null once a booking has left BookDB, which the complete and cancel checks rely
		// on.
		return BookDB.getInstance(app).getBooking(bookId);
	}

	private String book(String... more) {
		// more holds extra key/value pairs for the booking; only the bookId field of the result is
		// kept.
		return (String) SignedIn.booked(host, PHONE, more).get("bookId");
	}

	/**
	 * The dispatcher acts, and Firebase brings it: the action, and as data the push's info with
	 * the push's other fields (or the push itself when it has no info).
	 */
	@SuppressWarnings("unchecked")
	private void firebase(String action, String control, Map<String, String> params) {
		Object push = host.server.push(control, params).get("push");
		// The push may come back as a list, in which case its first element is used. The copy
		// keeps the edits below off the server's own map.
		Map<String, Object> data = new HashMap<>((Map<String, Object>) (push instanceof List ? ((List<?>) push).get(0) : push));
		data.remove("id");
		if (data.get("info") instanceof Map) {
			// Flattens info into the top level, for example
			// {"id":..,"info":{"bookId":"b1"},"k":"v"} becomes {"bookId":"b1","k":"v"}.
			data.putAll((Map<String, Object>) data.remove("info"));
		}
		Intent message = new Intent(app, NotificationService.class).putExtra("action", action).putExtra("data", new Gson().toJson(data));
		// The service is created and its start command run directly, with flags 0 and start id 1,
		// instead of arriving from Firebase.
		Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
	}

	private void firebase(String action, String bookId) {
		// The short form, where the push name matches the action and bookId is the only parameter.
		firebase(action, action, of("bookId", bookId));
	}

	@Test
	public void firebaseMessagesAreHandledOnlyWithAStoredPassenger() {
		// The later booking has a pickUpTime, so it goes through confirmed and startedTrip. The
		// ignored booking is only used after the passenger is cleared.
		String now = book(), later = book("pickUpTime", "2030-01-02 10:00"), ignored = book();
		// from here on only Firebase brings the dispatcher's pushes
		host.service().disconnect();
		firebase("accept", now);
		assertTrue(waitFor(() -> stored(now).getStatus() == Book.CONFIRM));
		firebase("arrive", now);
		assertTrue(waitFor(() -> stored(now).getStatus() == Book.ARRIVED));
		firebase("editBooking", "editBooking", of("bookId", now, "note", "Gate 5"));
		assertTrue(waitFor(() -> "Gate 5".equals(stored(now).getNote())));
		firebase("complete", now);
		assertTrue(waitFor(() -> stored(now) == null && ReceiptDB.getInstance(app).getReceipt(now) != null));
		firebase("confirmed", later);
		// A booking with a pickup time reaches CONFIRM_PRE here, and only moves to CONFIRM on
		// startedTrip.
		assertTrue(waitFor(() -> stored(later).getStatus() == Book.CONFIRM_PRE));
		firebase("startedTrip", later);
		assertTrue(waitFor(() -> stored(later).getStatus() == Book.CONFIRM));
		firebase("cancel", later);
		assertTrue(waitFor(() -> stored(later) == null));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Here the action name newInboxPsg differs from the push name newInbox, so the long form
		// is needed.
		firebase("newInboxPsg", "newInbox", of("phone", PHONE, "country", "US"));
		String inbox = app.getString(R.string.new_inbox, app.getString(R.string.app_name));
		assertEquals(inbox, shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// with no passenger stored a message is ignored
		UserInfoDB.getInstance(app).clear();
		// Clearing notifications first means the zero count below can only come from the ignored
		// cancel.
		nm.cancelAll();
		firebase("cancel", ignored);
		assertEquals(0, shadowOf(nm).size());
		// A booking still PENDING shows the cancel was not applied to BookDB.
		assertEquals(Book.PENDING, stored(ignored).getStatus());
	}
}
