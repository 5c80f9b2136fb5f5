/*
 * Checks that QUpNotificationManager posts one notification per dispatcher push, and that tapping
 * it opens the right screen with that booking's data. notified waits for the notification and
 * returns the intent its tap would start. tap asserts which screen that intent names and launches
 * it. The second test fakes the foreground state through ActivityManager. While the app is in
 * front, a finished payment opens PaymentCompletedActivity at once; in the background it waits as
 * a notification until the screen resumes. The static currentIntent is shared state, reset after
 * each test.
 */
package com.mivitra.taxi.client.feature.notification;

import static com.mivitra.taxi.client.core.app.SignedIn.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.host.Host;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QUpNotificationManagerTest {
	private static final String PHONE = "2025550177";
	private Host host;
	private Context app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SignedIn.signOut(app);
		SignedIn.signIn(host, PHONE);
	}

	@After
	public void tearDown() {
		// currentIntent is static and outlives the test instance, so it is cleared to keep one
		// test's intent out of the next.
		QUpNotificationManager.currentIntent = null;
		host.close();
		SignedIn.signOut(app);
	}

	private boolean waitFor(BooleanSupplier condition) {
		return host.runUntil(condition, 20000);
	}

	private String book(String... more) {
		return (String) SignedIn.booked(host, PHONE, more).get("bookId");
	}

	/** Waits for the one notification shown to read the text, and returns the intent its tap starts. */
	private Intent notified(String text) {
		// The condition demands exactly one notification, so later calls pass only if each push
		// replaces the one before it.
		assertTrue(text, waitFor(() -> {
			List<Notification> shown = shadowOf(nm).getAllNotifications();
			return shown.size() == 1 && text.equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		}));
		// The shadowed PendingIntent yields the intent it would start, so the tap can be replayed
		// without a UI.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/** Starts the screen the tapped notification names; it must be the one given. */
	private <T extends Activity> T tap(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity screen) {
		// Screens are checked by their support action bar title, which carries the booking state
		// or number.
		return String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle());
	}

	@Test
	public void eachPushPostsANotificationThatOpensItsScreen() {
		String bookId = book();
		// Making the booking posts request_success by itself, before any push.
		notified(app.getString(R.string.request_success));
		host.server.push("noDriver", bookId);
		// noDriver posts try_dispatch, and its tap opens the booking detail titled "Pending".
		assertEquals("Pending", title(tap(notified(app.getString(R.string.try_dispatch)), MyBookDetailActivity.class)));
		// a message from the driver opens the chat with him
		host.server.push("accept", bookId);
		notified(app.getString(R.string.booking_accepted));
		host.server.push("chat", of("bookId", bookId, "body", "At the door"));
		MessagesActivity chat = tap(notified("At the door"), MessagesActivity.class);
		// The chat is titled with the driver's name from the host server, and its first list item
		// is the pushed body.
		assertEquals("Alan", title(chat));
		ListView messages = chat.findViewById(R.id.lvMessage);
		assertEquals("At the door", ((Message) messages.getAdapter().getItem(0)).getMessage());
		// the endings open the receipt, or home
		host.server.push("noShow", bookId);
		ReceiptDetailActivity receipt = tap(notified(app.getString(R.string.inform_no_show)), ReceiptDetailActivity.class);
		// The receipt's title is the bookId label, a colon, then the id.
		assertEquals(app.getString(R.string.bookId) + ":" + bookId, title(receipt));
		// a driver who waited cancels a card booking: the fee is told and the receipt names him
		String cancelled = book("paymentType", "2");
		host.server.push("accept", cancelled);
		host.server.push("arrive", cancelled);
		host.server.push("cancel", of("bookId", cancelled, "canceller", "driver"));
		// The fee in the text is the value 5 formatted by NumberUtils.roundNumber for USD.
		receipt = tap(notified(app.getString(R.string.inform_cancel_charged, NumberUtils.roundNumber("USD", 5))), ReceiptDetailActivity.class);
		assertEquals(app.getString(R.string.bookId) + ":" + cancelled, title(receipt));
		assertEquals("Alan Baker/ SE-101", ((TextView) receipt.findViewById(R.id.tvDriverID)).getText().toString());
		String incident = book();
		host.server.push("incident", incident);
		tap(notified(app.getString(R.string.receipt_complete_without_payment)), QUpMainActivity.class);
		// An incident posts receipt_complete_without_payment, opens the main screen and removes
		// the booking from BookDB.
		assertNull(BookDB.getInstance(app).getBooking(incident));
		// the app in the background: the payment shows as a notification
		String paid = book();
		host.server.push("accept", paid);
		host.server.push("complete", paid);
		PaymentCompletedActivity payment = tap(notified(app.getString(R.string.success_payment)), PaymentCompletedActivity.class);
		assertEquals(app.getString(R.string.status_completed), title(payment));
	}

	/** The app's screen is on top of the device, or nothing of it is. */
	private void inFront(boolean front) {
		// A task whose top activity is the booking detail is what counts as the app being in
		// front; an empty task list means it is not.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MyBookDetailActivity.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(front ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	/** The intent that opened the payment screen, among those the screen started since last asked, or null. */
	private static Intent paymentStarted(Activity from) {
		// Only intents naming PaymentCompletedActivity count; anything else the screen started is
		// passed over.
		return SignedIn.started(from, intent -> intent.getComponent().getClassName().equals(PaymentCompletedActivity.class.getName()));
	}

	@Test
	public void paymentCompletedOpensAtOnceWhenTheAppIsInFront() {
		String bookId = book();
		host.server.push("accept", bookId);
		notified(app.getString(R.string.booking_accepted));
		// Clearing the accept notification lets the final zero count prove completion posted
		// nothing.
		nm.cancelAll();
		ActivityController<MyBookDetailActivity> detail = Robolectric.buildActivity(MyBookDetailActivity.class,
				new Intent(app, MyBookDetailActivity.class).putExtra("book", bookId)).setup();
		inFront(true);
		host.server.push("complete", bookId);
		// An array holds the found intent because the lambda cannot assign to a local variable.
		Intent[] next = new Intent[1];
		// Each poll asks the detail screen again and keeps the first payment intent it returns.
		assertTrue(waitFor(() -> (next[0] = paymentStarted(detail.get())) != null));
		assertEquals(bookId, next[0].getStringExtra("bookId"));
		assertEquals(0, shadowOf(nm).size());

		// in the background it waits as a notification, and opens when the app comes back
		String later = book();
		host.server.push("accept", later);
		// The detail screen is paused and stopped before the task list is emptied, as a real move
		// to the background would do.
		detail.pause().stop();
		inFront(false);
		host.server.push("complete", later);
		notified(app.getString(R.string.success_payment));
		// No waiting is needed: restarting and resuming the detail screen starts the payment
		// screen for the later booking straight away.
		detail.restart().resume();
		assertEquals(later, paymentStarted(detail.get()).getStringExtra("bookId"));
	}
}
