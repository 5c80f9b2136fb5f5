/*
 * Opens a completed personal-card trip from the receipts list and checks the detail screen. It
 * drives, in turn, the fare breakdown dialog, the trip panel that slides to its handle and back,
 * and the email dialog, idling the main looper after clicks. The email step checks that an address
 * without a domain closes the dialog with a toast. It then checks that the default address is
 * mailed, by reading the mails the host server recorded.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.host.Host;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		Rider.signIn(host);
	}

	@After
	public void tearDown() {
		Rider.signOut(host);
		host.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void faresPanelAndEmail() {
		// Payment type 2 is the personal card, shown with the completed_personal status.
		String bookId = Rider.completeTrip(host, "2");
		Map<String, Object> receipt = Rider.receipt(host, bookId);
		QUpMainActivity main = Rider.openReceipts(host);
		ListView list = main.findViewById(R.id.lvReceipt);
		// One completed trip gives one row; clicking item 0 opens the detail screen.
		assertTrue(host.runUntil(() -> list.getCount() == 1, 15000));
		list.performItemClick(null, 0, 0);
		ReceiptDetailActivity detail = (ReceiptDetailActivity) Host.follow(main);
		assertEquals(Rider.usd(receipt.get("total")), ((TextView) detail.findViewById(R.id.tvTotalRC)).getText().toString());
		assertEquals(detail.getString(R.string.completed_personal), ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());

		// the fare breakdown
		detail.findViewById(R.id.llSubtotal).performClick();
		AlertDialog fares = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Rider.usd(receipt.get("fare")), ((TextView) fares.findViewById(R.id.tvBasicFare)).getText().toString());
		assertEquals(Rider.usd(receipt.get("subTotal")), ((TextView) fares.findViewById(R.id.tvSubTotal)).getText().toString());
		// This trip has no airport surcharge, so its row is hidden.
		assertEquals(View.GONE, fares.findViewById(R.id.llAirportSurcharge).getVisibility());
		fares.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fares.isShowing());

		// the trip panel slides up to its handle and back
		View panel = detail.findViewById(R.id.llScrollReceipt);
		// The height before sliding; after two clicks, the panel's bottom should be back at this
		// value.
		int height = panel.getHeight();
		detail.findViewById(R.id.ivScrollReceipt).performClick();
		// One second of looper time lets the slide finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Slid up, the panel's bottom meets the container's height.
		assertEquals(detail.findViewById(R.id.llContainScr).getHeight(), panel.getBottom());
		detail.findViewById(R.id.ivScrollReceipt).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(height, panel.getBottom());

		// a wrong address is refused with nothing left loading; the passenger's own is sent to
		shadowOf(detail).clickMenuItem(R.id.action_email);
		AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText to = mail.findViewById(R.id.edtEmailTo);
		// The dialog first offers the rider's saved email.
		assertEquals(Rider.EMAIL, to.getText().toString());
		to.setText("ria.lane@");
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
		// The dialog is dismissed even when the address is refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A new dialog starts with the saved address again, so sending it unchanged mails that
		// address.
		shadowOf(detail).clickMenuItem(R.id.action_email);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String sent = detail.getString(R.string.send_receipt_ok, Rider.EMAIL);
		assertTrue(host.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Pushing "mails" returns what the server recorded; the first entry is this send.
		Map<String, Object> mailed = ((List<Map<String, Object>>) host.server.push("mails", (Map<String, String>) null).get("mails")).get(0);
		assertEquals(bookId, mailed.get("bookId"));
		assertEquals(Rider.EMAIL, mailed.get("email"));
	}
}
