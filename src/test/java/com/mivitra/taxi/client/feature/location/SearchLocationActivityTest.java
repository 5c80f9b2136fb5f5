/*
 * Exercises SearchLocationActivity in four ways: choosing a profile's home address, returning a
 * recent or a searched place to its caller, removing the saved home, and ignoring a late answer to
 * an older query. setUp loads two named places with coordinates into the host's location server,
 * and inChina() sets the DeviceDB flag under which searches reach that server. Helpers find the
 * ListView inside the pager's first fragment, type into mSearchView and click the first
 * PlaceAdapter row. The finished activity's result is then handed back to the QUpMainActivity that
 * started it, as the framework would hand it back.
 */
package com.mivitra.taxi.client.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.feature.profile.ProfileFragmentTest;
import com.mivitra.taxi.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// The coordinates given here are the ones the later latitude and longitude checks expect,
		// to within 1e-6.
		host.server.addPlace("Central Station", 40.75, -73.99);
		host.server.addPlace("Harbour Pier", 40.70, -74.01);
	}

	/**
	 * As the map does for a device found in China: searches then go to the location server
	 * (elsewhere only Google Places answers, and its stand-in finds nothing).
	 */
	private void inChina() {
		DeviceDB.getInstance(app).setIsInChina(true);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** A view of the page the activity works with (the pager's tag for page 0). */
	private static <T extends View> T page(SearchLocationActivity search, int id) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page
		// that has not been created yet has no fragment, so this lookup would throw.
		return search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
				.getView().findViewById(id);
	}

	private static ListView list(SearchLocationActivity search) {
		return page(search, R.id.lvLocation);
	}

	/** Types the text, waits for the suggestions and picks the first. */
	private void pick(SearchLocationActivity search, String text) {
		// submit false only changes the query text; the suggestions come from the activity
		// reacting to that change. The wait requires a PlaceAdapter because before typing the list
		// can hold recent BookingLocation rows, as the other tests show.
		search.mSearchView.setQuery(text, false);
		ListView list = list(search);
		assertTrue(host.runUntil(() -> list.getAdapter() instanceof PlaceAdapter && list.getAdapter().getCount() > 0, 10000));
		list.performItemClick(null, 0, 0);
	}

	/** Taps a saved-address row of the profile and starts the search screen it asks for. */
	private SearchLocationActivity open(QUpMainActivity main, int row, Intent[] started) {
		// started is an out parameter, so the caller keeps the request intent that returnTo needs
		// in order to deliver the result.
		main.findViewById(row).performClick();
		started[0] = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchLocationActivity.class, started[0]).setup().get();
	}

	private void returnTo(QUpMainActivity main, Intent started, SearchLocationActivity search) {
		// Waits for the search to finish and checks RESULT_OK. receiveResult then passes the
		// result intent to main under the same request intent, which is how the profile row and
		// RecentLocationDB get updated.
		assertTrue(host.runUntil(search::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}

	@Test
	public void savesChangesAndRemovesHome() throws Exception {
		SignedIn.signIn(host, "2025550124");
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		ProfileFragmentTest.openProfile(host, main);
		TextView homeRow = main.findViewById(R.id.tvHomeAddressProfile);
		inChina();
		Intent[] started = new Intent[1];

		SearchLocationActivity search = open(main, R.id.llAddressHome, started);
		pick(search, "central");
		returnTo(main, started[0], search);
		BookingLocation home = RecentLocationDB.getInstance(app).getHome();
		assertTrue(home.getAddress().startsWith("Central Station"));
		assertEquals(40.75, home.getLatLng().latitude, 1e-6);
		assertEquals(-73.99, home.getLatLng().longitude, 1e-6);
		// The profile's home row shows exactly the stored address, not the search text typed.
		assertEquals(home.getAddress(), homeRow.getText().toString());

		// Changing it: the saved home is listed with a remove button, and a new pick replaces it.
		search = open(main, R.id.llAddressHome, started);
		// On a second opening, row 0 of the list is the saved home, and that row is a
		// BookingLocation rather than a suggestion.
		assertEquals(home.getAddress(), ((BookingLocation) list(search).getAdapter().getItem(0)).getAddress());
		pick(search, "harbour");
		returnTo(main, started[0], search);
		assertTrue(RecentLocationDB.getInstance(app).getHome().getAddress().startsWith("Harbour Pier"));

		search = open(main, R.id.llAddressHome, started);
		// The remove button also ends with RESULT_OK. The home is then gone from RecentLocationDB,
		// and the profile row reads "".
		page(search, R.id.btn_remove_address).performClick();
		returnTo(main, started[0], search);
		assertNull(RecentLocationDB.getInstance(app).getHome());
		assertEquals("", homeRow.getText().toString());
	}

	@Test
	public void offersRecentPlacesAndReturnsThePick() throws Exception {
		SignedIn.signIn(host, "2025550125");
		Book trip = new Book();
		trip.setPickup(new BookingLocation("Old Mill, Zone 1"));
		// Geo is given in longitude-then-latitude order, matching Booked.place.
		trip.getPickup().setGeo(new double[]{-74.05, 40.72});
		RecentLocationDB.getInstance(app).addRecentLocation(trip);
		inChina();
		Intent intent = new Intent(app, SearchLocationActivity.class)
				.putExtra(SearchLocationActivity.SEARCH_TYPE, SearchLocationActivity.SearchType.from);

		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
		assertEquals(1, search.getSupportFragmentManager().getFragments().size()); // the pager's one page
		ListView recent = list(search);
		assertEquals("Old Mill, Zone 1", ((BookingLocation) recent.getAdapter().getItem(0)).getAddress());
		pick(search, "central");
		assertTrue(host.runUntil(search::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		BookingLocation picked = ((SearchDetailResponse) shadowOf(search).getResultIntent()
				.getSerializableExtra(SearchLocationActivity.SEARCH_RESULT)).getSearchDetail();
		assertTrue(picked.getAddress().startsWith("Central Station"));
		assertEquals(40.75, picked.getLatLng().latitude, 1e-6);
		assertEquals(-73.99, picked.getLatLng().longitude, 1e-6);

		// A recent place is returned as it is.
		search = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
		// A recent row finishes the screen straight away, with no lookup, so isFinishing is
		// checked without waiting.
		list(search).performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		assertEquals("Old Mill, Zone 1", ((SearchDetailResponse) shadowOf(search).getResultIntent()
				.getSerializableExtra(SearchLocationActivity.SEARCH_RESULT)).getSearchDetail().getAddress());
	}

	/** Whether the first suggestion listed holds the text. */
	private static boolean firstIs(ListView list, String text) {
		// String.valueOf turns a null description into "null" instead of throwing, so an empty row
		// simply does not match.
		return list.getAdapter() instanceof PlaceAdapter && list.getAdapter().getCount() > 0
				&& String.valueOf(((PlaceAutocomplete) list.getAdapter().getItem(0)).description).contains(text);
	}

	@Test
	public void anEarlierQueryAnsweredLateDoesNotReplaceTheNewerOne() {
		List<Runnable> lookups = new ArrayList<>();
		// Each AsyncTask's work is collected instead of being run, so the test decides the order
		// in which the two lookups complete.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		DeviceDB.getInstance(app).setIsInChina(false);
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, new Intent(app, SearchLocationActivity.class)
				.putExtra(SearchLocationActivity.SEARCH_TYPE, SearchLocationActivity.SearchType.to)).setup().get();
		// Found in China once the screen is open: what Google then finds nothing for, the location server is asked.
		inChina();
		search.mSearchView.setQuery("central", false);
		// Two seconds of looper time after each query let its lookup be submitted; exactly two
		// collected runnables show that both queries were sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		search.mSearchView.setQuery("harbour", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, lookups.size());
		ListView list = list(search);
		// The newer "harbour" lookup is completed first and the older "central" one after it. The
		// assertFalse waits three seconds to show the list never switches back to Central.
		lookups.get(1).run();
		assertTrue(host.runUntil(() -> firstIs(list, "Harbour"), 10000));
		lookups.get(0).run();
		assertFalse(host.runUntil(() -> firstIs(list, "Central"), 3000));
	}
}
