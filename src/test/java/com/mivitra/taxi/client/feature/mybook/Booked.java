package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.host.Host;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The passenger of the booking tests, and bookings sent and stored as the booking screen does. */
final class Booked {
	static final String PHONE = "2025550177";

	/** Sends rq for a trip (now, or at a "yyyy-MM-dd HH:mm" time) and gives the booking with the id the server gave. */
	static Book request(Host host, String pickUpTime) throws Exception {
		Book book = new Book();
		book.setFleetId(DeviceDB.getInstance(context()).getFleetId());
		book.setBookFrom("paxApp");
		book.setPickup(place("1 Main St", -77.0365, 38.8977));
		book.setDestination(place("9 River Rd", -77.0200, 38.9100));
		book.setPickUpTime(pickUpTime);
		book.setPaymentType(Book.CASH);
		book.setVehicleTypeRequest("Sedan");
		book.setNote("gate 2");
		JSONObject json = new JSONObject(new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
				.create().toJson(book, Book.class));
		book.setBookId(SignedIn.send(host, "rq", json).getJSONObject("response").getString("bookId"));
		return book;
	}

	/** A booking for now, sent and stored in BookDB as the booking screen does. */
	static String book(Host host) throws Exception {
		Book book = request(host, Book.BOOK_NOW);
		BookDB.getInstance(context()).addBook(book);
		RecentLocationDB.getInstance(context()).addRecentLocation(book);
		return book.getBookId();
	}

	/** Waits for a message or confirmation other than the given one and gives it. */
	static AlertDialog dialog(Host host, Dialog previous) {
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static BookingLocation place(String address, double lng, double lat) {
		BookingLocation location = new BookingLocation(address);
		location.setGeo(new double[]{lng, lat});
		return location;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
