/*
 * Checks that running QUpFirebaseInstanceIDService stores the refreshed Firebase token locally and
 * sends it to the server. A passenger is signed in first, and the token saved then is kept to
 * compare against.
 */
package com.mivitra.taxi.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.feature.signin.SignIn;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QUpFirebaseInstanceIDServiceTest {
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
	public void refreshedTokenIsStoredAndSent() throws Exception {
		Intent next = SignIn.newPassenger(host, "2025550143");
		// newPassenger returns the intent for the screen that follows sign-in, and that screen is
		// launched from its class name to finish signing in.
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
		UserInfoDB users = UserInfoDB.getInstance(RuntimeEnvironment.getApplication());
		// The sign-in token is kept to prove the refresh really produced a different one.
		String signedInWith = users.getDeviceToken();

		Robolectric.buildService(QUpFirebaseInstanceIDService.class).create().startCommand(0, 1);
		String token = FirebaseInstanceId.getInstance().getToken();
		assertNotEquals(signedInWith, token);
		assertEquals(token, users.getDeviceToken());
		// The server's first passenger must show the new token within 10000, since sending it goes
		// through the host loop.
		assertTrue(host.runUntil(() -> token.equals(host.server.passengers().get(0).get("deviceToken")), 10000));
	}
}
