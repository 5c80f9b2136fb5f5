/*
 * Runs the booking service against the test server host. Each test makes a booking for the
 * signed-in passenger, or drops connections, and the server then pushes to the app. The tests
 * check the stored booking, the open detail screen, calendar reminders, acks, recovery after a
 * reconnect, a cancel that failed offline, and how many connections stay live. setUp signs out and
 * then in, so each test starts from one fresh sign-in. tearDown clears the notification manager's
 * static intent and closes the host, so nothing carries into the next test. The app handles each
 * push on another thread, so every push is followed by waitFor before its effect is read.
 */
package com.mivitra.taxi.client.core.service;

import static com.mivitra.taxi.client.core.app.SignedIn.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.host.Host;
import com.mivitra.taxi.library.map.QUpMap;
import com.squareup.otto.Subscribe;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.socket.thread.EventThread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class QUPServiceTest {
	/**
	 * One number both signs in and is the passenger every booking and inbox push is addressed to.
	 */
	private static final String PHONE = "2025550142";
	private Host host;
	private Context app;
	/** The ids of the pushes sent that carry one, which the app must ack. */
	private final List<Object> pushIds = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		SignedIn.signOut(app);
		SignedIn.signIn(host, PHONE);
	}

	@After
	public void tearDown() {
		// currentIntent is static and would otherwise survive into the next test.
		QUpNotificationManager.currentIntent = null;
		host.close();
		SignedIn.signOut(app);
	}

	private boolean waitFor(BooleanSupplier condition) {
		// Gives each asynchronous step up to 20 seconds through host.runUntil; the tests assert
		// the result, so a condition never met fails the test.
		return host.runUntil(condition, 20000);
	}

	private Book stored(String bookId) {
		// The tests read null here as the booking having left the store, after a complete, cancel,
		// no-show or incident.
		return BookDB.getInstance(app).getBooking(bookId);
	}

	private Map<String, Object> push(String action, Map<String, String> params) {
		return remember(host.server.push(action, params));
	}

	/** Keeps the id of the push the dispatcher sent, when it has one, for the ack check. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> remember(Map<String, Object> sent) {
		// Only a "push" map carrying an id is kept and returned; otherwise the result is null, so
		// a caller that reads into the result, as the complete step does, depends on that push
		// having an id.
		Object payload = sent.get("push");
		if (payload instanceof Map && ((Map<?, ?>) payload).containsKey("id")) {
			pushIds.add(((Map<?, ?>) payload).get("id"));
			return (Map<String, Object>) payload;
		}
		return null;
	}

	private Map<String, Object> push(String action, String bookId) {
		return push(action, of("bookId", bookId));
	}

	/** A booking the dispatcher makes for the passenger (nb), once the app has stored it. */
	private String book(String... more) {
		// more is extra key/value pairs for the booking, such as pickUpTime; the id sent with it
		// is recorded for the ack check like any push.
		Map<String, Object> sent = SignedIn.booked(host, PHONE, more);
		remember(sent);
		return (String) sent.get("bookId");
	}

	private boolean status(String bookId, int status) {
		// Returns false instead of failing when the booking is not stored yet or was removed.
		Book book = stored(bookId);
		return book != null && book.getStatus() == status;
	}

	private MyBookDetailActivity open(String bookId) {
		// The detail screen finds its booking through the "book" extra holding the id.
		Intent intent = new Intent(app, MyBookDetailActivity.class).putExtra("book", bookId);
		// setup() takes the activity through create, start and resume, so the screen is showing
		// when later pushes arrive.
		return Robolectric.buildActivity(MyBookDetailActivity.class, intent).setup().get();
	}

	@Test
	public void bookingPushesChangeTheStoredBookingAndTheOpenScreen() {
		String bookId = book();
		// A booking without a pickup time starts as PENDING.
		assertEquals(Book.PENDING, stored(bookId).getStatus());
		MyBookDetailActivity detail = open(bookId);
		assertEquals("Pending", detail.getTitle().toString());

		push("editBooking", of("bookId", bookId, "note", "Gate 5"));
		assertTrue(waitFor(() -> "Gate 5".equals(stored(bookId).getNote())));
		push("accept", bookId);
		assertTrue(waitFor(() -> status(bookId, Book.CONFIRM) && "Confirmed".equals(detail.getTitle().toString())));
		assertEquals("Alan", stored(bookId).getDriverFirstName());
		// the driver's position moves the car on the open screen's map
		push("f3", of("bookId", bookId, "lat", "38.9001", "lng", "-77.0402"));
		QUpMap map = detail.findViewById(R.id.map);
		// Exact comparison holds because the map target must carry the same doubles that the
		// pushed strings parse to.
		assertTrue(waitFor(() -> map.target().latitude == 38.9001 && map.target().longitude == -77.0402));
		push("arrive", bookId);
		assertTrue(waitFor(() -> status(bookId, Book.ARRIVED) && "Driver Arrived, Waiting".equals(detail.getTitle().toString())));
		push("pickup", bookId);
		assertTrue(waitFor(() -> status(bookId, Book.IN_CAR)));
		push("updateBDestination", of("bookId", bookId, "destLat", "38.8801", "destLng", "-77.0601"));
		// Index 1 of the geo array is compared with the destLat sent, so it holds the latitude.
		assertTrue(waitFor(() -> stored(bookId).getDestination().getGeo()[1] == 38.8801));
		push("updateDestinationMD", of("bookId", bookId, "destLat", "38.8702", "destLng", "-77.0702"));
		assertTrue(waitFor(() -> stored(bookId).getDestination().getGeo()[1] == 38.8702));
		push("drop", bookId);
		assertTrue(waitFor(() -> status(bookId, Book.DROP_OFF)));
		// The complete push's payload carries info.ticket, whose total the receipt must keep.
		Map<?, ?> ticket = (Map<?, ?>) ((Map<?, ?>) push("complete", bookId).get("info")).get("ticket");
		// Completion moves the booking out of BookDB and into ReceiptDB, so both are checked
		// together.
		assertTrue(waitFor(() -> stored(bookId) == null && ReceiptDB.getInstance(app).getReceipt(bookId) != null));
		assertEquals((Double) ticket.get("total"), ReceiptDB.getInstance(app).getReceipt(bookId).getTotal(), 0.001);

		// Acked ids are collected again on each poll; containsAll ignores order and duplicates, so
		// the check passes once every recorded push id has been acked.
		assertTrue(waitFor(() -> {
			List<Object> acked = new ArrayList<>();
			for (Map<String, Object> ack : host.server.acks()) {
				acked.add(ack.get("id"));
			}
			return acked.containsAll(pushIds);
		}));
	}

	/** The booking's calendar event as [start, minutes of its reminder (null until written)], or null. */
	private List<Long> reminder(String bookId) {
		// The calendar event is found by its title, the reminder string formatted with the booking
		// id.
		String title = app.getString(R.string.title_reminder, bookId);
		// Both cursors are closed by try-with-resources; with no event the result is null, and
		// with an event but no reminder row the minutes are null.
		try (Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART}, CalendarContract.Events.TITLE + "=?",
				new String[]{title}, null)) {
			if (!event.moveToFirst()) {
				return null;
			}
			try (Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
					new String[]{CalendarContract.Reminders.MINUTES}, CalendarContract.Reminders.EVENT_ID + "=?",
					new String[]{event.getString(0)}, null)) {
				return Arrays.asList(event.getLong(1), reminder.moveToFirst() ? reminder.getLong(0) : null);
			}
		}
	}

	@Test
	public void reservationRemindersAreAddedWhenAcceptedAndRemovedWhenItEnds() {
		// Reading and writing calendar events and reminders needs these two permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		// The expected event start: the booked pickup time of 10:00 taken as UTC, in epoch
		// milliseconds.
		long ten = Instant.parse("2030-01-02T10:00:00Z").toEpochMilli();
		// confirmed with its alert an hour and a half ahead; the dispatcher moves it; the trip starts
		String started = book("pickUpTime", "2030-01-02 10:00");
		// A booking with a pickup time starts as PRE rather than PENDING.
		assertEquals(Book.PRE, stored(started).getStatus());
		push("confirmed", of("bookId", started, "paxAppAlert", "1.5"));
		// paxAppAlert 1.5 is in hours: 1.5 × 60 gives the 90-minute reminder expected here.
		assertTrue(waitFor(() -> Arrays.asList(ten, 90L).equals(reminder(started))));
		push("updateBooking", of("bookId", started, "pickUpTime", "2030-01-02 11:00"));
		// The stored pickup time comes back as an ISO UTC string with milliseconds, not in the
		// form it was pushed.
		assertTrue(waitFor(() -> "2030-01-02T11:00:00.000Z".equals(stored(started).getPickUpTime())));
		push("startedTrip", started);
		assertTrue(waitFor(() -> status(started, Book.CONFIRM) && reminder(started) == null));

		// accepted, then cancelled by the dispatcher
		String cancelled = book("pickUpTime", "2030-01-02 10:00");
		push("accept", cancelled);
		// Accepted with no paxAppAlert, the reminder is written with 0 minutes.
		assertTrue(waitFor(() -> Arrays.asList(ten, 0L).equals(reminder(cancelled))));
		push("cancel", cancelled);
		assertTrue(waitFor(() -> stored(cancelled) == null && reminder(cancelled) == null));

		// accepted, then a no-show or an incident ends it
		for (String end : new String[]{"noShow", "incident"}) {
			String ended = book("pickUpTime", "2030-01-02 10:00");
			push("accept", ended);
			// Waits for the reminder row, not just the event, so the end push is checked against a
			// fully written reminder.
			assertTrue(waitFor(() -> reminder(ended) != null && reminder(ended).get(1) != null));
			push(end, ended);
			// The end action is the assertion message, so a failure names which of the two ended
			// wrongly.
			assertTrue(end, waitFor(() -> stored(ended) == null && reminder(ended) == null));
		}

		// confirmed, then cancelled by the passenger: the cancel result removes it
		String mine = book("pickUpTime", "2030-01-02 10:00");
		push("confirmed", mine);
		assertTrue(waitFor(() -> reminder(mine) != null && reminder(mine).get(1) != null));
		// The app sends the cancel itself with no reply handler; only the server's answer to
		// ACTION_CANCEL_JOB can remove the booking and its reminder.
		host.service().callSocketWithoutOn(ServiceUtils.getJSONCancelJob(BuildConfig.FLEET_ID, mine), QUPService.ACTION_CANCEL_JOB, null);
		assertTrue(waitFor(() -> stored(mine) == null && reminder(mine) == null));
	}

	@Test
	public void bookingsComeBackAfterAReconnectAndARegister() {
		String bookId = book();
		MyBookDetailActivity detail = open(bookId);
		// accepted while the connection is down: the reconnect's booking list brings it to the open screen
		host.server.dropConnections();
		// Sent through host.server.push directly so its id is not recorded: this accept reaches
		// the app through the booking list fetched on reconnect, not as an acked push.
		host.server.push("accept", bookId);
		assertTrue(waitFor(() -> status(bookId, Book.CONFIRM) && "Confirmed".equals(detail.getTitle().toString())));

		// the app drops the connection (closed on the socket's thread before the next start), the
		// driver arrives meanwhile, and the user starts the app again: its register brings the arrival
		host.service().disconnect();
		socketThreadDone();
		host.server.push("arrive", bookId);
		// The startByUser extra starts the service as the user starting the app.
		app.startService(new Intent(app, QUPService.class).putExtra("startByUser", true));
		assertTrue(waitFor(() -> status(bookId, Book.ARRIVED) && "Driver Arrived, Waiting".equals(detail.getTitle().toString())));
	}

	/** Waits until the socket's thread has done what it was given, such as a disconnect. */
	private void socketThreadDone() {
		// A one-element array so the lambda can set the flag.
		boolean[] done = new boolean[1];
		// The socket library's event thread runs tasks one at a time in the order given, so when
		// this task has run, the disconnect queued before it has run too.
		EventThread.exec(() -> done[0] = true);
		assertTrue(waitFor(() -> done[0]));
	}

	@Test
	public void aCancelThatFailedOfflineIsNotSentLater() throws Exception {
		String bookId = book();
		host.service().disconnect();
		socketThreadDone();
		SignedIn.Reply reply = new SignedIn.Reply();
		host.service().callSocketWithoutOn(ServiceUtils.getJSONCancelJob(BuildConfig.FLEET_ID, bookId), QUPService.ACTION_CANCEL_JOB, reply);
		// The reply comes back empty because there is no connection to send the cancel over.
		assertEquals(0, reply.await(host).length());
		// Signing in again reconnects; the booking must still be stored and still pending on the
		// server, so the failed cancel was not queued and sent later.
		SignedIn.signIn(host, PHONE);
		assertNotNull(stored(bookId));
		for (Map<String, Object> booking : host.server.bookings()) {
			// Bookings with other ids pass; the one with this id must still be "pending".
			assertTrue(!bookId.equals(booking.get("bookId")) || "pending".equals(booking.get("status")));
		}
	}

	/** How many signed-in connections of the passenger a push reaches (a new inbox message). */
	private int connections() {
		// The server's "delivered" count for a newInbox push to this phone is the number of live
		// signed-in connections.
		return ((Number) host.server.push("newInbox", of("phone", PHONE, "country", "US")).get("delivered")).intValue();
	}

	@Test
	public void theAppKeepsOneConnection() {
		// the user starts the app while a lost connection is retried: the old connection is closed, not retried
		List<String> events = new ArrayList<>();
		// An anonymous subscriber on the service's bus records the status of every SocketEvent.
		host.service().mBus.register(new Object() {
			@Subscribe
			public void on(SocketEvent event) {
				events.add(event.status);
			}
		});
		host.server.dropConnections();
		assertTrue(waitFor(() -> events.contains("disconnect")));
		// Cleared so that only events after the user's start are counted.
		events.clear();
		app.startService(new Intent(app, QUPService.class).putExtra("startByUser", true));
		// A socket call after the start makes sure a connection is live before the counts are
		// taken.
		SignedIn.send(host, QUPService.ACTION_GET_USER_INFO, new JSONObject());
		// No "reconnect" within 4 seconds shows that the lost connection was closed, not retried,
		// beside the new one.
		assertFalse(host.runUntil(() -> events.contains("reconnect"), 4000));
		assertEquals(1, connections());

		// a service's connection ends with it
		ServiceController<QUPService> other = Robolectric.buildService(QUPService.class,
				new Intent(app, QUPService.class).putExtra("startByUser", true)).create().startCommand(0, 1);
		SignedIn.Reply reply = new SignedIn.Reply();
		other.get().callSocket(new JSONObject(), QUPService.ACTION_GET_USER_INFO, reply);
		// Waiting on the reply makes sure the second service's connection is up before counting
		// two.
		reply.await(host);
		assertEquals(2, connections());
		other.destroy();
		// Destroying the second service must close its connection, bringing the count back to one.
		assertTrue(waitFor(() -> connections() == 1));
	}
}
