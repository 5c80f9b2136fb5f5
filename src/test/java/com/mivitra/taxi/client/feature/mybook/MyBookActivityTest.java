/*
 * Checks the bookings screen that QUpMainActivity opens for a FragmentEvent with action 3. The
 * first tab loads bookings from the server twenty at a time and asks for the next page when
 * scrolled to its end. It asks again after a failed page once the service has authenticated. The
 * second tab lists the one future reservation, whose row starts MyBookDetailActivity with its
 * booking id.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyBookActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		SignedIn.signIn(host, Booked.PHONE);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The list of the page at this position, once the pager has made it. */
	private static ListView page(QUpMainActivity main, int position) {
		// Inside content_frame, the child fragment whose "MyBookFragment" argument equals position
		// is chosen. null is returned until the pager has created that page with a view, so
		// callers poll it.
		Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
			if (page.getArguments().getInt("MyBookFragment") == position && page.getView() != null) {
				return page.getView().findViewById(R.id.lvMyBook);
			}
		}
		return null;
	}

	@Test
	public void listsBookingsPageByPageAndOpensOne() throws Exception {
		// none stored on the device yet, so the pages come from the server
		for (int i = 0; i < 21; i++) {
			// Twenty-one bookings for now make one more than the first page of twenty, so a second
			// page is needed. The one at a far-off time is the reservation for the second tab.
			Booked.request(host, Book.BOOK_NOW);
		}
		String reservation = Booked.request(host, "2099-01-01 10:00").getBookId();
		Intent intent = new Intent(Booked.context(), QUpMainActivity.class).putExtra("event", new FragmentEvent(3, false));
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class, intent).setup().get();
		assertTrue(host.runUntil(() -> page(main, 0) != null && page(main, 0).getCount() == 20, 10000));
		ListView now = page(main, 0);
		// the next page fails while the server is away; back, the end of the list asks again
		host.server.stop();
		// Selecting row 19 reaches the end of the list and asks for the next page. With the server
		// stopped, the answer is the error_connection toast.
		now.setSelection(19);
		assertTrue(host.runUntil(() -> main.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()), 20000));
		host.server.start();
		// The service's private isAuthenticate field must be true again before another request can
		// reach the restarted server.
		assertTrue(host.runUntil(() -> ReflectionHelpers.<Boolean>getField(host.service(), "isAuthenticate"), 30000));
		// Moving back to the top and idling first makes the next selection of row 19 a new arrival
		// at the end, so the page is asked for again.
		now.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		now.setSelection(19);
		assertTrue(host.runUntil(() -> now.getCount() == 21, 10000));
		// All 21 bookings are now stored in BookDB as well, read here with a limit of 100.
		assertEquals(21, BookDB.getInstance(main).getListBooking(0, 100, false).size());

		((TabLayout) main.findViewById(R.id.pagerTabStrip)).getTabAt(1).select();
		assertTrue(host.runUntil(() -> page(main, 1) != null && page(main, 1).getCount() == 1, 10000));
		ListView reservations = page(main, 1);
		assertEquals(reservation, ((TextView) reservations.getChildAt(0).findViewById(R.id.bookId)).getText().toString());
		assertEquals("1 Main St", ((TextView) reservations.getChildAt(0).findViewById(R.id.tvPickUp)).getText().toString());

		// The click must start MyBookDetailActivity with the reservation's id in the "book" extra.
		reservations.performItemClick(reservations.getChildAt(0), 0, 0);
		Intent detail = SignedIn.started(main, i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(MyBookDetailActivity.class.getName()));
		assertEquals(reservation, detail.getStringExtra("book"));
	}
}
