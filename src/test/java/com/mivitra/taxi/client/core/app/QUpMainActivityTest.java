/*
 * Robolectric tests of QUpMainActivity, each run against a fresh Host whose server pushes events
 * to the app and whose service the app talks through. Every test signs the passenger in first,
 * starts the activity and waits for its content fragment, then drives it through the drawer menu,
 * bus and intent FragmentEvents, server pushes, notifications and dropped connections. Nothing is
 * awaited by sleeping: each check goes through Host.runUntil with a time limit, and the private
 * helpers only read the activity's views, fragments, dialogs and started intents.
 */
package com.mivitra.taxi.client.core.app;

import static com.mivitra.taxi.client.core.app.SignedIn.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QUpMainActivityTest {
	/**
	 * The number each test signs in with; pushes name it so that they reach the signed-in
	 * passenger.
	 */
	private static final String PHONE = "2025550123";
	private Host host;
	private Context app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		// Sign-in comes before the activity starts, so every test begins with a stored passenger
		// and an open socket.
		SignedIn.signIn(host, PHONE);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private ActivityController<QUpMainActivity> start(Intent intent) {
		// setup() runs the activity through create, start and resume, but the content fragment can
		// arrive later, so start waits for it.
		ActivityController<QUpMainActivity> controller = Robolectric.buildActivity(QUpMainActivity.class, intent).setup();
		assertTrue(waitFor(() -> content(controller.get()) != null));
		return controller;
	}

	private boolean waitFor(BooleanSupplier condition) {
		// Callers assert the returned boolean, so a condition still false after 20000 ms fails the
		// test instead of hanging.
		return host.runUntil(condition, 20000);
	}

	private static Fragment content(QUpMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View row(QUpMainActivity main, int id) {
		MenuAdapter menu = (MenuAdapter) main.mDrawerList.getAdapter();
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one; a row scrolled out of view gives null.
		return main.mDrawerList.getChildAt(menu.getPositionById(id) - main.mDrawerList.getFirstVisiblePosition());
	}

	private static View navigation(QUpMainActivity main) {
		// The toolbar's navigation button is taken to be its first ImageButton child; null when
		// there is none.
		for (int i = 0; i < main.mToolbar.getChildCount(); i++) {
			if (main.mToolbar.getChildAt(i) instanceof ImageButton) {
				return main.mToolbar.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean drawerIcon(QUpMainActivity main) {
		// A DrawerArrowDrawable means the drawer icon shows; the tests read anything else as the
		// back arrow.
		return main.mToolbar.getNavigationIcon() instanceof DrawerArrowDrawable;
	}

	/** The connection strip's text, or null when none shows. */
	private static String strip(QUpMainActivity main) {
		return strip(main.getWindow().getDecorView(), Arrays.asList(main.getString(R.string.no_connection),
				main.getString(R.string.connecting), main.getString(R.string.connected)));
	}

	/**
	 * Depth-first search: an invisible view hides its whole subtree, and the first TextView
	 * showing one of the given texts wins.
	 */
	private static String strip(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && texts.contains(((TextView) view).getText().toString())) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = strip(((ViewGroup) view).getChildAt(i), texts);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** Runs 40 frames, drawing the window so the drawer's slide moves on. */
	private static void frames(QUpMainActivity main) {
		View decor = main.getWindow().getDecorView();
		// One bitmap of the window's size is drawn into on each pass; 40 passes of 16 ms move the
		// looper on by 640 ms in all.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(bitmap));
		}
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is dismissed; otherwise the text of the
		// standard message view.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	@Test
	public void drawerSwitchesScreensAndBackReturnsToBooking() {
		QUpMainActivity main = start(null).get();
		assertTrue(content(main) instanceof NewBookFragment);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < main.mDrawerList.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter rather than read from the list, so items
			// scrolled off screen are counted too.
			titles.add(((TextView) main.mDrawerList.getAdapter().getView(i, null, main.mDrawerList).findViewById(R.id.tvMenuTitle)).getText().toString());
		}
		// the book item is headed with the fleet's home heading
		assertEquals(Arrays.asList("Where to?", "Profile", "Payment", "My bookings", "Receipts", "Refer friends", "Inbox", "About", "Sign out"), titles);
		// Indexed by menu id: index 2 is the booking screen, and id 8, sign out, has no entry.
		Class<?>[] screens = {ProfileFragment.class, CardManagerFragment.class, NewBookFragment.class, MyBookActivity.class,
				ReceiptFragment.class, ReferFragment.class, InboxFragment.class, AboutFragment.class};
		// Id 2 is left out because booking already shows at start, and 8 because signing out would
		// end the activity.
		for (int id : new int[]{0, 1, 3, 4, 5, 6, 7}) {
			SignedIn.pickMenu(main, id);
			assertTrue(screens[id].getSimpleName(), waitFor(() -> screens[id].isInstance(content(main))));
			if (id == 1) {
				// the card screen builds its pages from the card list's reply: wait for it before leaving
				assertTrue(waitFor(() -> ((ViewPager) content(main).getView().findViewById(R.id.pager)).getAdapter() != null));
			}
		}
		// the menu icon opens the drawer; Back closes it, then returns to booking, then leaves
		navigation(main).performClick();
		frames(main);
		assertTrue(main.mDrawerLayout.isDrawerOpen(main.mDrawerLeft));
		// The first Back only closes the open drawer; About must still be the content after it.
		main.onBackPressed();
		frames(main);
		assertFalse(main.mDrawerLayout.isDrawerOpen(main.mDrawerLeft));
		assertTrue(content(main) instanceof AboutFragment);
		main.onBackPressed();
		assertTrue(waitFor(() -> content(main) instanceof NewBookFragment));
		assertFalse(main.isFinishing());
		// From the booking screen Back leaves the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The type argument of the my-bookings screen shown (1 for reservations), or -1. */
	private static int myBookings(QUpMainActivity main) {
		Fragment fragment = content(main);
		// -1 both when another screen shows and when the my-bookings fragment has no view yet.
		return fragment instanceof MyBookActivity && fragment.getView() != null
				? ((ViewPager) fragment.getView().findViewById(R.id.pager)).getCurrentItem() : -1;
	}

	@Test
	public void fragmentEventsOpenScreens() {
		// as an intent extra: my bookings on reservations
		QUpMainActivity main = start(new Intent(app, QUpMainActivity.class).putExtra("event", new FragmentEvent(3, true))).get();
		assertTrue(waitFor(() -> myBookings(main) == 1));
		// on the bus: booking, then my bookings on bookings
		main.mBus.post(new FragmentEvent(2));
		assertTrue(waitFor(() -> content(main) instanceof NewBookFragment));
		main.mBus.post(new FragmentEvent(3, false));
		assertTrue(waitFor(() -> myBookings(main) == 0));
		// an event that opens no screen, then Back: booking opens
		QUpMainActivity other = Robolectric.buildActivity(QUpMainActivity.class,
				new Intent(app, QUpMainActivity.class).putExtra("event", new FragmentEvent(1))).setup().get();
		other.onBackPressed();
		assertTrue(waitFor(() -> content(other) instanceof NewBookFragment));
	}

	@Test
	public void newInboxRaisesTheBadgeAndItsNotificationOpensTheMessage() {
		ActivityController<QUpMainActivity> controller = start(null);
		QUpMainActivity main = controller.get();
		// Id 6 is the Inbox row; its badge starts hidden.
		View badge = row(main, 6).findViewById(R.id.tvMenuBadge);
		assertEquals(View.GONE, badge.getVisibility());
		host.server.push("newInbox", of("phone", PHONE, "country", "US", "title", "News", "content", "Rides are half price today."));
		assertTrue(waitFor(() -> row(main, 6).findViewById(R.id.tvMenuBadge).getVisibility() == View.VISIBLE));
		assertEquals("1", ((TextView) row(main, 6).findViewById(R.id.tvMenuBadge)).getText().toString());

		// its notification, tapped, opens the message in the inbox with a back arrow; reading it clears the badge
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		// The notification's pending intent is unwrapped to the intent it holds and delivered
		// through newIntent, as a tap would bring it to the running activity.
		Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		controller.newIntent(tapped);
		assertTrue(waitFor(() -> content(main) instanceof InboxFragment && content(main).getView() != null));
		assertTrue(waitFor(() -> row(main, 6).findViewById(R.id.tvMenuBadge).getVisibility() == View.GONE));
		View inbox = content(main).getView();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvContent).getVisibility());
		assertFalse(drawerIcon(main));
		// the back arrow returns to the list and brings the drawer icon back
		navigation(main).performClick();
		assertTrue(waitFor(() -> inbox.findViewById(R.id.lvInbox).getVisibility() == View.VISIBLE));
		assertTrue(drawerIcon(main));
	}

	@Test
	public void signOutClearsTheUserAndOpensSignIn() {
		QUpMainActivity main = start(null).get();
		SignedIn.pickMenu(main, 8);
		// Both conditions are awaited together, since finishing and clearing the stored passenger
		// need not happen in the same task.
		assertTrue(waitFor(() -> main.isFinishing() && UserInfoDB.getInstance(app).getPassengerInfo() == null));
		assertNotNull(started(main, SignInActivity.class));
		// Signing out also drops the stored RVS setting.
		assertNull(RVSSettingDB.getInstance(app).getRVSSetting());
	}

	@Test
	public void lostConnectionShowsStripsUntilReconnected() {
		QUpMainActivity main = start(null).get();
		host.server.dropConnections();
		// step the main looper one task at a time to see each strip the socket events bring
		List<String> seen = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The strip sequence must end in connected within 30 seconds of wall time.
		long end = System.currentTimeMillis() + 30000;
		while (!seen.contains(app.getString(R.string.connected)) && System.currentTimeMillis() < end) {
			// Started services are passed on each round, so the service can carry the reconnect
			// on.
			host.deliverStartedServices();
			if (looper.isIdle()) {
				try {
					// An idle looper may still get work from the socket's threads, so the loop
					// waits briefly instead of spinning.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				looper.runOneTask();
			}
			String text = strip(main);
			// Only changes are recorded, so a strip showing for many tasks appears once.
			if (text != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
				seen.add(text);
			}
		}
		assertEquals(Arrays.asList(app.getString(R.string.no_connection), app.getString(R.string.connecting),
				app.getString(R.string.connected)), seen);
		// Four seconds of looper time after connecting is enough for the connected strip to go.
		looper.idleFor(Duration.ofSeconds(4));
		assertNull(strip(main));
	}

	/** The intent that started the given screen among those the activity started since last asked, or null. */
	private static Intent started(QUpMainActivity main, Class<?> screen) {
		// Matches on the component's class name, so extras and flags in the intent play no part.
		return SignedIn.started(main, intent -> intent.getComponent().getClassName().equals(screen.getName()));
	}

	/** Waits for the screen to finish with the user signed out, and returns the intent that opened sign-in. */
	private Intent signedOut(QUpMainActivity main) {
		assertTrue(waitFor(() -> main.isFinishing() && UserInfoDB.getInstance(app).getPassengerInfo() == null));
		Intent next = started(main, SignInActivity.class);
		assertNotNull(next);
		return next;
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void accountPushesSignOutOrAskForUpdate() throws Exception {
		// These parameters address the pushes to the signed-in passenger.
		Map<String, String> me = of("phone", PHONE, "country", "US");
		// an update the app must have
		ActivityController<QUpMainActivity> controller = start(null);
		host.server.push("forceUpdate", me);
		assertTrue(waitFor(() -> started(controller.get(), UpdateActivity.class) != null));
		// The activity is destroyed before signing in again, so only the next one handles the
		// pushes that follow.
		controller.pause().stop().destroy();

		// the account signed in on another device: told, then sign-in
		SignedIn.signIn(host, PHONE);
		ActivityController<QUpMainActivity> second = start(null);
		host.server.push("duplicatedAccount", me);
		assertTrue(waitFor(() -> app.getString(R.string.duplicated_account).equals(dialogText())));
		ok();
		signedOut(second.get());
		second.pause().stop().destroy();

		// kicked out as inactive: sign-in opens and tells why
		SignedIn.signIn(host, PHONE);
		ActivityController<QUpMainActivity> third = start(null);
		host.server.push("doAnything", of("phone", PHONE, "country", "US", "action", "kickOut", "code", "inActive"));
		Intent signIn = signedOut(third.get());
		third.pause().stop().destroy();
		// The sign-in intent is started by hand, since it is the screen that shows why the
		// passenger was removed.
		Robolectric.buildActivity(SignInActivity.class, signIn).setup();
		assertTrue(waitFor(() -> app.getString(R.string.user_inactivated).equals(dialogText())));

		// the dispatcher closes the account with a message, which the reconnect's register brings
		SignedIn.signIn(host, PHONE);
		ActivityController<QUpMainActivity> fourth = start(null);
		host.server.push("serverMsg", of("phone", PHONE, "country", "US", "msg", "Your account is closed."));
		// Dropping the connection makes the app reconnect and register again, and that register's
		// reply carries the pushed message.
		host.server.dropConnections();
		assertTrue(waitFor(() -> "Your account is closed.".equals(dialogText())));
		ok();
		signedOut(fourth.get());
	}
}
