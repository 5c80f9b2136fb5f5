/*
 * Follows a passenger from a completed cash trip to the rating screen. setUp signs the rider in on
 * a fresh Host, and tearDown signs out before closing it. The test reaches the screen through the
 * notification the completion raises, then checks the totals and the fare detail toggle. It checks
 * that a dislike without a comment is refused, then sends a comment. Finally it checks what the
 * server stored, that the local receipt is gone and that the following screen returns to the main
 * screen.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.host.Host;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		Rider.signIn(host);
	}

	@After
	public void tearDown() {
		// Signs out before close, because signing out goes through the host's service.
		Rider.signOut(host);
		host.close();
	}

	@Test
	public void completedTripIsRated() {
		Context app = RuntimeEnvironment.getApplication();
		// Uses payment type 1, which the screen shows as cash.
		String bookId = Rider.completeTrip(host);
		Map<String, Object> receipt = Rider.receipt(host, bookId);

		// the app is not in front under the host, so the completed trip comes as a notification
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-slot array lets the lambda hand back the matching intent; if several notifications
		// match, the last one seen wins.
		Intent[] tapped = new Intent[1];
		assertTrue(host.runUntil(() -> {
			for (Notification n : shadowOf(notifications).getAllNotifications()) {
				// Each notification's pending intent is unwrapped to the intent it would start.
				Intent intent = shadowOf(n.contentIntent).getSavedIntent();
				if (PaymentCompletedActivity.class.getName().equals(intent.getComponent().getClassName())) {
					tapped[0] = intent;
				}
			}
			return tapped[0] != null;
		}, 10000));
		// Built from the notification's intent, as a tap would start it.
		PaymentCompletedActivity screen = Robolectric.buildActivity(PaymentCompletedActivity.class, tapped[0]).setup().get();
		assertEquals(Rider.usd(receipt.get("total")), text(screen, R.id.tvTotalPaid));
		assertEquals(app.getString(R.string.you_get_paid_by_cash), text(screen, R.id.tvPaymentMethod));

		// the fare detail opens over the rating and closes again
		click(screen, R.id.imvShowDetail);
		assertTrue(screen.findViewById(R.id.llPaidDetail).isShown());
		assertFalse(screen.findViewById(R.id.llRateDriver).isShown());
		assertEquals(Rider.usd(receipt.get("subTotal")), text(screen, R.id.tvSubtotalAmount));
		click(screen, R.id.btn_close);
		assertTrue(screen.findViewById(R.id.llRateDriver).isShown());
		assertFalse(screen.findViewById(R.id.llPaidDetail).isShown());

		// a dislike needs a comment
		click(screen, R.id.rbDislike);
		click(screen, R.id.btnNoThanksPayment);
		assertEquals(app.getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
		// The refused rating leaves the local receipt in place.
		assertNotNull(ReceiptDB.getInstance(app).getReceipt(bookId));
		EditText comment = screen.findViewById(R.id.edtComment);
		comment.setText("Late pickup!");
		// The field keeps "Late pickup" from "Late pickup!", so the '!' is dropped on input.
		assertEquals("Late pickup", comment.getText().toString());

		// done sends the rating and drops the receipt; with none left the next screen goes home
		click(screen, R.id.btnNoThanksPayment);
		// Waits up to 10 s for the server's receipt to be marked as rated.
		assertTrue(host.runUntil(() -> Boolean.TRUE.equals(Rider.receipt(host, bookId).get("rating")), 10000));
		assertEquals(false, Rider.receipt(host, bookId).get("like"));
		assertEquals("Late pickup", Rider.receipt(host, bookId).get("receiptComment"));
		assertNull(ReceiptDB.getInstance(app).getReceipt(bookId));
		// With the receipt removed, the screen that follows finishes at once and starts the main
		// screen.
		PaymentCompletedActivity next = (PaymentCompletedActivity) Host.follow(screen);
		assertTrue(next.isFinishing());
		Intent home = shadowOf(next).getNextStartedActivity();
		assertEquals(QUpMainActivity.class.getName(), home.getComponent().getClassName());
		// The main screen is told what to show through the event extra; 2 is the action expected
		// here.
		assertEquals(2, ((FragmentEvent) home.getSerializableExtra("event")).getAction());
	}

	/**
	 * Idles the main looper after the click so that posted UI work runs before the next assertion.
	 */
	private static void click(PaymentCompletedActivity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(PaymentCompletedActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
