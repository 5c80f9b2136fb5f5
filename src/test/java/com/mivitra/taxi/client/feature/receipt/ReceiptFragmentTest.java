package com.mivitra.taxi.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		String first = Rider.completeTrip(host), last = first;
		for (int i = 1; i < 21; i++) {
			last = Rider.completeTrip(host);
		}
		QUpMainActivity main = Rider.openReceipts(host);
		ListView list = main.findViewById(R.id.lvReceipt);
		assertTrue(host.runUntil(() -> list.getCount() == 20, 15000));
		assertEquals(last, ((Receipt) list.getItemAtPosition(0)).getBookId());

		// the server goes away before the next page: the footer offers to try again
		host.server.stop();
		assertTrue(host.runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.no_connection)), 15000));
		list.setSelection(19);
		TextView retry = main.findViewById(R.id.tvNoResultLM);
		assertTrue(host.runUntil(retry::isShown, 15000));
		assertEquals(20, list.getCount());

		// it is back: a tap loads the next page
		host.server.start();
		assertTrue(host.runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.connected)), 20000));
		retry.performClick();
		assertTrue(host.runUntil(() -> list.getCount() == 21, 15000));
		assertEquals(first, ((Receipt) list.getItemAtPosition(20)).getBookId());

		list.performItemClick(null, 20, 20);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ReceiptDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, ((Receipt) detail.getSerializableExtra(ReceiptFragment.RECEIPT)).getBookId());
	}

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
