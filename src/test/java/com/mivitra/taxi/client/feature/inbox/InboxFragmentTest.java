/*
 * Tests the inbox screen against the test server. Messages are pushed as newInbox to the
 * passenger, and the list is then paged, searched, deleted from, recreated and opened from a
 * notification. The unread counter in RVSSettingDB is checked after each step. send waits until
 * that counter has grown by the number pushed, so each screen is opened only after its messages
 * are counted. Some fragment state (mIsLoadMore, start) and the list's action mode are private and
 * are read through reflection.
 */
package com.mivitra.taxi.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.host.Host;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {
	private static final String PHONE = "2025550147";
	private Host host;
	private RVSSettingDB settings;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		settings = RVSSettingDB.getInstance(RuntimeEnvironment.getApplication());
		SignedIn.signIn(host, PHONE);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void send(String... titles) {
		// The target is taken before pushing; from 0 with 25 titles, it waits for 25.
		int unread = settings.getInboxNumber() + titles.length;
		for (String title : titles) {
			// Addressed to the phone with its +1 prefix; the content is HTML, checked later as
			// loaded into the web view.
			host.server.push("newInbox", SignedIn.of("phone", "+1" + PHONE, "title", title, "content", "<p>About " + title + "</p>"));
		}
		assertTrue(host.runUntil(() -> settings.getInboxNumber() == unread, 10000));
	}

	private ListView openInbox(QUpMainActivity main, int count) {
		SignedIn.pickMenu(main, 6);
		// Runs the fragment change the menu pick posts before the list is waited for.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.lvInbox) != null
				&& ((ListView) main.findViewById(R.id.lvInbox)).getCount() == count, 10000));
		return (ListView) main.findViewById(R.id.lvInbox);
	}

	private void sendMessages(int count) {
		String[] titles = new String[count];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "Message " + (i + 1);
		}
		send(titles);
	}

	private static boolean loadingMore(QUpMainActivity main) {
		Fragment inbox = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Read by reflection; renaming the field in the fragment breaks these tests.
		return ReflectionHelpers.<Boolean>getField(inbox, "mIsLoadMore");
	}

	@Test
	public void listLoadsMoreOnScrollAndOpensAMessage() throws Exception {
		sendMessages(25);
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		ListView list = openInbox(main, 20);
		// 25 sent, 20 on the first page, newest first, so Message 25 is at position 0.
		assertEquals("Message 25", ((Inbox) list.getItemAtPosition(0)).getTitle());
		// the next page fails while the server is away; back, the end of the list asks again
		host.server.stop();
		// Position 19 is the last row of the first page, so scrolling there starts the next page.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadingMore(main));
		// With the server stopped, the load must end instead of staying busy.
		assertTrue(host.runUntil(() -> !loadingMore(main), 20000));
		host.server.start();
		// Waits for the service to authenticate again before the retry, so it is not sent to a
		// dead connection.
		assertTrue(host.runUntil(() -> ReflectionHelpers.<Boolean>getField(host.service(), "isAuthenticate"), 30000));
		// Scrolling away and back to the end is what asks for the page again.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(19);
		assertTrue(host.runUntil(() -> list.getCount() == 25, 10000));
		// The second page brings the last 5, oldest last: Message 1 at position 24.
		assertEquals("Message 1", ((Inbox) list.getItemAtPosition(24)).getTitle());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		WebView web = (WebView) main.findViewById(R.id.tvContent);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("<p>About Message 25</p>", shadowOf(web).getLastLoadData().data);
		// Opening the unread Message 25 takes the counter from 25 to 24.
		assertTrue(host.runUntil(() -> settings.getInboxNumber() == 24, 10000));
		assertTrue(((Inbox) list.getItemAtPosition(0)).isRead());
	}

	@Test
	public void searchFiltersAndSelectionDeletes() {
		send("Fare update", "Holiday offer", "Fare receipt");
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		ListView list = openInbox(main, 3);
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.actionSearch).getActionView();
		search.setQuery("fare", false);
		// "fare" keeps "Fare update" and "Fare receipt", so the filter ignores case.
		assertTrue(host.runUntil(() -> list.getCount() == 2, 5000));

		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Checking rows starts an action mode whose delete item sits in the window's decor view,
		// not in the toolbar.
		main.getWindow().getDecorView().findViewById(R.id.actionDelete).performClick();
		assertTrue(host.runUntil(() -> list.getCount() == 1, 5000));
		assertEquals("Holiday offer", ((Inbox) list.getItemAtPosition(0)).getTitle());
		// Two unread messages deleted: the counter goes from 3 to 1.
		assertEquals(1, settings.getInboxNumber());
		// the server has deleted them too: the list fetched again holds only the one left
		SignedIn.pickMenu(main, 7);
		assertEquals("Holiday offer", ((Inbox) openInbox(main, 1).getItemAtPosition(0)).getTitle());
	}

	@Test
	public void recreatedInboxKeepsItsListAndWhatWasReadAndDeleted() {
		sendMessages(20);
		ActivityController<QUpMainActivity> controller = Robolectric.buildActivity(QUpMainActivity.class).setup();
		// recreated before the first page is in: the new screen asks for it
		CountDownLatch held = SignedIn.holdSocket();
		SignedIn.pickMenu(controller.get(), 6);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		held.countDown();
		assertTrue(host.runUntil(() -> ((ListView) controller.get().findViewById(R.id.lvInbox)).getCount() == 20, 10000));
		QUpMainActivity main = controller.get();
		ListView list = main.findViewById(R.id.lvInbox);
		// the full page asks for a next one, which is empty
		list.setSelection(19);
		Fragment inbox = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A full page of 20 moves start to 20 and asks for more; the empty answer ends the
		// loading.
		assertTrue(host.runUntil(() -> ReflectionHelpers.<Integer>getField(inbox, "start") == 20 && !loadingMore(main), 10000));

		// a check dismissed with its mode is not deleted with a later one
		list.setItemChecked(2, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Ends the mode that held the check on row 2, so that check must not carry into the next
		// mode.
		ReflectionHelpers.<ActionMode>getField(list, "mChoiceActionMode").finish();
		list.setItemChecked(0, true);
		shadowOf(Looper.getMainLooper()).idle();
		main.getWindow().getDecorView().findViewById(R.id.actionDelete).performClick();
		// Only row 0, Message 20, is deleted: 19 are left, with Message 19 at 0 and Message 18,
		// checked before, still at 1.
		assertEquals(19, list.getCount());
		assertEquals("Message 18", ((Inbox) list.getItemAtPosition(1)).getTitle());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// 20 unread, less the deleted Message 20, less Message 19 now read, gives 18.
		assertTrue(host.runUntil(() -> settings.getInboxNumber() == 18, 10000));

		// recreated, the list is the one left, with the message read
		controller.recreate();
		ListView again = controller.get().findViewById(R.id.lvInbox);
		// The recreated screen shows the 19 left, with no fresh fetch bringing Message 20 back.
		assertEquals(19, again.getCount());
		assertEquals("Message 19", ((Inbox) again.getItemAtPosition(0)).getTitle());
		assertTrue(((Inbox) again.getItemAtPosition(0)).isRead());
	}

	@Test
	public void newInboxNotificationOpensItsMessage() {
		// The screen is running before the message arrives, so the notification's tap is delivered
		// through newIntent.
		ActivityController<QUpMainActivity> controller = Robolectric.buildActivity(QUpMainActivity.class).setup();
		send("Holiday offer");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The counter is stored before the notification is posted, on the socket's thread.
		assertTrue(host.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The intent saved in the notification's PendingIntent is what a tap would deliver.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		controller.newIntent(tap);
		QUpMainActivity main = controller.get();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.tvContent) != null
				&& main.findViewById(R.id.tvContent).getVisibility() == View.VISIBLE, 5000));
		assertEquals("<p>About Holiday offer</p>", shadowOf((WebView) main.findViewById(R.id.tvContent)).getLastLoadData().data);
		// Opening the one unread message takes the counter from 1 to 0.
		assertTrue(host.runUntil(() -> settings.getInboxNumber() == 0, 10000));
	}
}
