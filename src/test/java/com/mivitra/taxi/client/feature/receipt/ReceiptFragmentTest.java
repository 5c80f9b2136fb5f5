/*
 * Tests paging in the receipts list. The first test completes 21 trips and sees a first page of
 * 20, newest first. It stops the server so the next page fails and a retry footer appears, then
 * restarts it and taps retry to load the 21st and oldest receipt, which it opens. The second test
 * completes 40 trips and recreates the main screen while a page request is held back. It checks
 * that each page still arrives and that the empty page after 40 ends paging without showing the
 * empty-list text.
 */
package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.host.Host;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiptFragmentTest {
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
	public void receiptsPageOnScrollRetryAfterAnErrorAndOpen() throws Exception {
		// first is the oldest booking; last ends up as the 21st and newest.
		String first = Rider.completeTrip(host), last = first;
		for (int i = 1; i < 21; i++) {
			last = Rider.completeTrip(host);
		}
		QUpMainActivity main = Rider.openReceipts(host);
		ListView list = main.findViewById(R.id.lvReceipt);
		assertTrue(host.runUntil(() -> list.getCount() == 20, 15000));
		// Newest first: the last trip heads the list.
		assertEquals(last, ((Receipt) list.getItemAtPosition(0)).getBookId());

		// the server goes away before the next page: the footer offers to try again
		host.server.stop();
		// Waits until a shown view anywhere on the screen reads the no-connection text.
		assertTrue(host.runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.no_connection)), 15000));
		// Scrolling to row 19, the end of the first page, asks for the next page, which fails
		// while the server is stopped.
		list.setSelection(19);
		TextView retry = main.findViewById(R.id.tvNoResultLM);
		assertTrue(host.runUntil(retry::isShown, 15000));
		// The failed page adds no rows.
		assertEquals(20, list.getCount());

		// it is back: a tap loads the next page
		host.server.start();
		// Waits for the connected text before retrying, so the tap reaches a running server.
		assertTrue(host.runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.connected)), 20000));
		retry.performClick();
		assertTrue(host.runUntil(() -> list.getCount() == 21, 15000));
		// The oldest receipt arrives last, at position 20.
		assertEquals(first, ((Receipt) list.getItemAtPosition(20)).getBookId());

		list.performItemClick(null, 20, 20);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ReceiptDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the tapped Receipt as a serializable extra.
		assertEquals(first, ((Receipt) detail.getSerializableExtra(ReceiptFragment.RECEIPT)).getBookId());
	}

	@Test
	public void receiptsPageOnAfterRecreationAndEndOnAnEmptyPage() {
		for (int i = 0; i < 40; i++) {
			Rider.completeTrip(host);
		}
		ActivityController<QUpMainActivity> controller = Robolectric.buildActivity(QUpMainActivity.class).setup();
		// recreated before the first page is in: the new screen asks for it
		CountDownLatch held = SignedIn.holdSocket();
		// The latch is counted down only after recreate, so the first page cannot come in before
		// the screen is rebuilt.
		SignedIn.pickMenu(controller.get(), 4);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		held.countDown();
		// The rebuilt screen still gets its 20 rows.
		assertTrue(host.runUntil(() -> ((ListView) controller.get().findViewById(R.id.lvReceipt)).getCount() == 20, 15000));

		// recreated while the next page is asked for: the end of the list asks for it again
		held = SignedIn.holdSocket();
		((ListView) controller.get().findViewById(R.id.lvReceipt)).setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		held.countDown();
		ListView list = controller.get().findViewById(R.id.lvReceipt);
		// Scrolls the new list to its end, which asks again for the page the old screen had asked
		// for.
		list.setSelection(19);
		assertTrue(host.runUntil(() -> list.getCount() == 40, 15000));

		// the page after a full one is empty: the list stays, and paging ends
		list.setSelection(39);
		Fragment receipts = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Reads the fragment's private paging fields: start at 40 with mIsLoadMore false means the
		// empty third page stopped paging.
		assertTrue(host.runUntil(() -> ReflectionHelpers.<Integer>getField(receipts, "start") == 40
				&& !ReflectionHelpers.<Boolean>getField(receipts, "mIsLoadMore"), 15000));
		// The empty-list text stays hidden because the list still holds 40 rows.
		assertEquals(View.GONE, controller.get().findViewById(R.id.tvNoResult).getVisibility());
	}

	/**
	 * Depth-first search of the view tree for a shown TextView whose text equals the given string;
	 * any other leaf view gives false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
