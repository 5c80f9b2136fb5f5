/*
 * Tests the update offer that sign-in leads to, with the dispatch server's revisions set per test.
 * With "4.4.0" and "4.3.2" the offer is optional: both "remind" and "no" move on to profile
 * editing, and only "no" sets DeviceDB's reminded flag. With "4.4.0" twice the update is forced:
 * only "update now" shows, and it opens the store page for this package.
 */
package com.mivitra.taxi.client.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.signin.SignIn;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * A new Host for each test, closed after it, so each test starts with fresh static state.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void remindLaterOrNoThanks() {
		host.server.setRevisions("4.4.0", "4.3.2");
		// Checking the component first makes a wrong route fail here, not later when the activity
		// is built.
		Intent offer = SignIn.newPassenger(host, "2025550143");
		assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
		assertTrue(update.findViewById(R.id.btn_remind).isShown());
		SignIn.click(update.findViewById(R.id.btn_remind));
		assertEquals(ProfileEditActivity.class.getName(), SignIn.nextScreen(host, update).getComponent().getClassName());
		// "Remind" leaves the flag false, so the true at the end can only come from "no".
		assertFalse(DeviceDB.getInstance(update).isUpdateAppReminded());

		// The screen is built again from the same intent, since the first one has already moved
		// on.
		update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
		SignIn.click(update.findViewById(R.id.btn_no));
		assertEquals(ProfileEditActivity.class.getName(), SignIn.nextScreen(host, update).getComponent().getClassName());
		assertTrue(DeviceDB.getInstance(update).isUpdateAppReminded());
	}

	@Test
	public void forcedUpdateOnlyOffersTheStore() {
		host.server.setRevisions("4.4.0", "4.4.0");
		SignInActivity signIn = SignIn.open(host);
		// Here the sign-in screen is driven by hand, and the next started intent is checked before
		// any screen is built from it.
		SignIn.send(signIn, "2025550143");
		Intent forced = SignIn.nextScreen(host, signIn);
		assertEquals(UpdateActivity.class.getName(), forced.getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, forced).setup().get();
		assertFalse(update.findViewById(R.id.btn_remind).isShown());
		assertFalse(update.findViewById(R.id.btn_no).isShown());
		assertEquals(update.getString(R.string.inform_force_update), ((TextView) update.findViewById(R.id.txtUpdate)).getText().toString());
		SignIn.click(update.findViewById(R.id.btn_update_now));
		// The store is reached only as the next started intent, which is checked but not followed.
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=" + update.getPackageName()), store.getData());
	}
}
