/*
 * Checks FleetCodeActivity's fleet code step against a Host. The field starts filled with
 * BuildConfig.FLEET_ID, and an empty code is refused at once. An unknown code or an unreachable
 * server leaves the stored fleet id unchanged, while a known code is saved in DeviceDB and leads
 * on to SignInActivity. Each test gets its own Host from setUp, closed in tearDown.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FleetCodeActivityTest {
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
	public void verifiesTheFleetCode() {
		FleetCodeActivity fleet = Robolectric.buildActivity(FleetCodeActivity.class).setup().get();
		EditText code = fleet.findViewById(R.id.edtFleetCode);
		View proceed = fleet.findViewById(R.id.btnContinueFleet);
		assertEquals(BuildConfig.FLEET_ID, code.getText().toString());
		code.setText("");
		// SignIn.click runs the main looper after the click, so this toast can be checked at once
		// without a wait.
		SignIn.click(proceed);
		assertEquals(fleet.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());

		code.setText("nofleet");
		SignIn.click(proceed);
		// The unknown code is answered asynchronously, so the toast is awaited.
		assertTrue(host.runUntil(() -> fleet.getString(R.string.error_input_fleet_code_invalid).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The refused code is not stored; DeviceDB still holds the build's default.
		assertEquals(BuildConfig.FLEET_ID, DeviceDB.getInstance(fleet).getFleetId());

		code.setText("demofleet");
		SignIn.click(proceed);
		// nextScreen waits for the next started activity that names a component, passing over
		// others.
		assertEquals(SignInActivity.class.getName(), SignIn.nextScreen(host, fleet).getComponent().getClassName());
		assertEquals("demofleet", DeviceDB.getInstance(fleet).getFleetId());
	}

	@Test
	public void unreachableServerKeepsTheCodeUnverified() {
		// The server is stopped before the activity exists, so the verify request cannot connect.
		host.server.stop();
		FleetCodeActivity fleet = Robolectric.buildActivity(FleetCodeActivity.class).setup().get();
		((EditText) fleet.findViewById(R.id.edtFleetCode)).setText("otherfleet");
		SignIn.click(fleet.findViewById(R.id.btnContinueFleet));
		assertTrue(host.runUntil(() -> fleet.getString(R.string.no_connection_try_again).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// On a connection failure the activity does not finish and the default fleet id stays
		// stored.
		assertFalse(fleet.isFinishing());
		assertEquals(BuildConfig.FLEET_ID, DeviceDB.getInstance(fleet).getFleetId());
	}
}
