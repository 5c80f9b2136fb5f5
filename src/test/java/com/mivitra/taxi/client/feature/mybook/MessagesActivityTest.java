/*
 * Tests chat in MessagesActivity for a booking that the driver has accepted. setUp signs in,
 * books, has the server push accept, and waits until BookDB shows CONFIRM before opening the chat
 * for that booking id. A sent message clears the input, and once acknowledged its row reaches
 * status 1 with the sent mark shown. An incoming push adds a non-sender row that is stored in
 * BookDB and acked back to the server. A message sent while disconnected drops to status 0 with a
 * retry button, which sends it again.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.host.Host;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {
	private Host host;
	private String bookId;
	private MessagesActivity chat;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		SignedIn.signIn(host, Booked.PHONE);
		bookId = Booked.book(host);
		host.server.push("accept", bookId);
		// The accept arrives asynchronously through the service, so the stored status is polled
		// rather than read once.
		assertTrue(host.runUntil(() -> BookDB.getInstance(Booked.context()).getBooking(bookId).getStatus() == Book.CONFIRM, 10000));
		Intent intent = new Intent(Booked.context(), MessagesActivity.class).putExtra("book", bookId);
		chat = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
		list = chat.findViewById(R.id.lvMessage);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.edtContentMessage)).setText(text);
		chat.findViewById(R.id.btnSendMessage).performClick();
	}

	private Message row(int position) {
		return (Message) list.getAdapter().getItem(position);
	}

	/** The row's sent mark and retry button, once the list shows the message's status. */
	private boolean shows(int position, int sent, int retry) {
		// getView with a null convert view builds a new row from the adapter's current data. This
		// reflects the latest status even when the ListView has not laid out its children.
		View view = list.getAdapter().getView(position, null, list);
		return view.findViewById(R.id.iv_mess_sent).getVisibility() == sent
				&& view.findViewById(R.id.imRetry).getVisibility() == retry;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> serverChat() {
		for (Map<String, Object> booking : host.server.bookings()) {
			if (booking.get("bookId").equals(bookId)) {
				return (List<Map<String, Object>>) booking.get("chat");
			}
		}
		return null;
	}

	@Test
	public void sendsAndReceives() {
		assertEquals("Alan", chat.getSupportActionBar().getTitle());
		send("I am at the gate");
		assertEquals("", ((EditText) chat.findViewById(R.id.edtContentMessage)).getText().toString());
		assertTrue(host.runUntil(() -> row(0).getStatus() == 1 && shows(0, View.VISIBLE, View.GONE), 10000));
		assertEquals("I am at the gate", serverChat().get(0).get("body"));
		assertEquals(1, BookDB.getInstance(chat).getMessages(bookId).get(0).getStatus());

		// The server's reply holds the pushed message under "push", and that message's id is later
		// looked for among the acks the app sent back.
		String id = (String) ((Map<?, ?>) host.server.push("chat", SignedIn.of("bookId", bookId, "body", "Two minutes away")).get("push")).get("id");
		assertTrue(host.runUntil(() -> list.getCount() == 2, 10000));
		assertFalse(row(1).isSender());
		assertEquals("Two minutes away", row(1).getMessage());
		assertEquals("Two minutes away", BookDB.getInstance(chat).getMessages(bookId).get(1).getMessage());
		assertTrue(host.runUntil(() -> host.server.acks().stream().anyMatch(ack -> id.equals(ack.get("id"))), 10000));
	}

	@Test
	public void aMessageNotAckedFailsAndIsSentAgain() {
		// The started service has to be delivered before host.service() can be disconnected.
		host.deliverStartedServices();
		host.service().disconnect();
		send("Are you near?");
		// Right after sending, neither the sent mark nor the retry button is visible: the message
		// is still awaiting its ack.
		assertTrue(shows(0, View.GONE, View.GONE));
		// no ack within the wait marks it failed; once connected again it can be sent again
		assertTrue(host.runUntil(() -> row(0).getStatus() == 0 && shows(0, View.GONE, View.VISIBLE), 20000));
		// onStartCommand is called directly with a null intent, and the server's chat then holds
		// one entry. After the retry it holds two, so retry sends the message again rather than
		// reusing the first delivery.
		host.service().onStartCommand(null, 0, 2);
		assertTrue(host.runUntil(() -> serverChat().size() == 1, 10000));
		list.getAdapter().getView(0, null, list).findViewById(R.id.imRetry).performClick();
		assertTrue(host.runUntil(() -> row(0).getStatus() == 1 && shows(0, View.VISIBLE, View.GONE), 10000));
		assertEquals(2, serverChat().size());
	}
}
