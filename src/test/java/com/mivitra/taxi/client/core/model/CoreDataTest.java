/*
 * Checks that models and a fare cache give back what they were given. A fare with fractional fees
 * is stored and read back from the fare cache, and JSON payloads are parsed into the fields the
 * app reads: a place's coordinates, a vehicle's default, an hourly type looked up by its group,
 * and a fleet fare change. A card missing the other card's token is checked against equality.
 * Every input is a literal or a setter, so no test needs a server.
 */
package com.mivitra.taxi.client.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FareNormal;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Models and caches that no screen's test reaches: what the server sends is read back as sent. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {
	/**
	 * A plain Gson with no adapters registered; BookingLocation is the one model parsed here
	 * through its own adapter.
	 */
	private final Gson gson = new Gson();

	@Test
	public void fareCacheKeepsFractionalFees() {
		FareNormal fare = new FareNormal();
		fare.setFeeTimeOver(0.5f);
		fare.setFeeWaiting(1.25f);
		FareNormalDB db = FareNormalDB.getInstance(RuntimeEnvironment.getApplication());
		// Clears the cache so the single fare added below is the one getFareNormal returns.
		db.clear();
		db.addFareNormal(Collections.singletonList(fare), "fleet");
		// A delta of 0 works because 0.5 and 1.25 are exact in binary float; any rounding or
		// truncation to whole units in the store fails here.
		assertEquals(0.5f, db.getFareNormal().getFeeTimeOver(), 0);
		assertEquals(1.25f, db.getFareNormal().getFeeWaiting(), 0);
	}

	@Test
	public void payloadsReadAsSent() {
		BookingLocation place = new GsonBuilder().registerTypeAdapter(BookingLocation.class, new BookingLocation.SearchDetailTypeAdapter())
				.create().fromJson("{\"name\":\"Navy Yard\",\"location\":{\"lat\":38.876,\"lng\":-76.995}}", BookingLocation.class);
		assertEquals(38.876, place.getLatLng().latitude, 0);
		// The string form is latitude and longitude joined by a comma with no space.
		assertEquals("38.876,-76.995", place.getLatLngString());

		// The JSON sets no ft, so 1.0 is the value a vehicle gets when the server omits it.
		assertEquals(1.0f, gson.fromJson("{\"ty\":\"Sedan\"}", VehicleNear.class).getFt(), 0);

		// an hourly type found through its group, after a type in no group
		VehicleDriverNear near = gson.fromJson("{\"vehicleType\":[{\"ty\":\"Sedan\",\"pk\":true},"
				+ "{\"ty\":\"Van\",\"gr\":\"Large\",\"pk\":true}]}", VehicleDriverNear.class);
		// The Sedan has no gr, so the lookup for group "Large" must pass over it and return the
		// Van.
		assertEquals("Van", near.getVehicleNearByTypeHourly("Large").getVehicleType());

		// only the second shared fleet's fares changed
		String fleets = "{\"fleetInfo\":[{\"fleetId\":\"a\",\"fareNormal\":1},{\"fleetId\":\"b\",\"fareNormal\":%d}]}";
		RVSSetting old = gson.fromJson(String.format(fleets, 1), RVSSetting.class);
		// Fleet b's fareNormal goes from 1 to 2, which counts as a change; the identical payload
		// on the next line must not.
		assertTrue(old.isChanged(gson.fromJson(String.format(fleets, 2), RVSSetting.class)));
		assertFalse(old.isChanged(gson.fromJson(String.format(fleets, 1), RVSSetting.class)));
	}

	@Test
	public void cardWithoutItsTokenComparesUnequal() {
		CreditCard card = gson.fromJson("{\"localToken\":\"t1\",\"isCrossZone\":true}", CreditCard.class);
		// indexOf calls card.equals on the element, so -1 shows that a card holding only
		// localToken differs from one holding only crossToken.
		assertEquals(-1, Collections.singletonList(gson.fromJson("{\"crossToken\":\"c1\"}", CreditCard.class)).indexOf(card));
	}
}
