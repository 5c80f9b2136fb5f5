/*
 * Launches SplashActivity and checks which screen it starts next. A first run goes to the intro,
 * and once IS_SKIP is set it goes to sign-in or the fleet-code screen. For a signed-in passenger
 * it goes to the profile or update screen, depending on the revisions the server reports and on
 * whether DeviceDB records an update reminder. The error dialogs for a refused register or an
 * unreachable server are checked as well. launch() advances the main looper three seconds so the
 * splash's delayed start runs, and host.restart() comes before each later launch within a test.
 */
package com.mivitra.taxi.client.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignIn;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.host.Host;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Launches the app: the splash starts the service three seconds after it shows. */
	private SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	/**
	 * Class name of the intent that SignIn.nextScreen reports for this splash, so each check
	 * compares it with an Activity class name.
	 */
	private String screen(SplashActivity splash) {
		return SignIn.nextScreen(host, splash).getComponent().getClassName();
	}

	@Test
	public void firstRunReachesIntro() {
		assertEquals(IntroActivity.class.getName(), screen(launch()));
	}

	@Test
	public void laterRunsGoToSignInOrFleetCode() {
		// With IS_SKIP true the intro is passed over. After an empty fleet code is added, the
		// second launch lands on FleetCodeActivity instead.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_SKIP", true).apply();
		assertEquals(SignInActivity.class.getName(), screen(launch()));
		DeviceDB.getInstance(app).addFleetCode("");
		assertEquals(FleetCodeActivity.class.getName(), screen(launch()));
	}

	@Test
	public void signedInPassengerIsRoutedOnRegister() throws Exception {
		SignIn.newPassenger(host, "2025550143");
		host.restart();
		assertEquals(ProfileEditActivity.class.getName(), screen(launch()));

		// With revisions "4.4.0" and "4.3.2", the update screen opens with extra from = 2. Once
		// DeviceDB records the reminder, the next launch goes back to ProfileEditActivity.
		host.server.setRevisions("4.4.0", "4.3.2");
		host.restart();
		Intent update = SignIn.nextScreen(host, launch());
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(2, update.getIntExtra("from", 0));
		DeviceDB.getInstance(app).setAppUpdateReminded();
		host.restart();
		assertEquals(ProfileEditActivity.class.getName(), screen(launch()));

		// With both revisions "4.4.0", the update screen still opens, but with no from extra. The
		// reminder stored just before does not stop it here.
		host.server.setRevisions("4.4.0", "4.4.0");
		host.restart();
		update = SignIn.nextScreen(host, launch());
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertFalse(update.hasExtra("from"));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		SignIn.newPassenger(host, "2025550143");
		// Each row pairs a refusal code given to the server with the dialog message expected.
		// Codes 0 and 6 show the app's own strings, while code 10 shows the text sent with the
		// refusal.
		Object[][] refusals = {{0, app.getString(R.string.server_unavailable)},
				{6, app.getString(R.string.server_maintenance)}, {10, "Closed for the night."}};
		for (Object[] refusal : refusals) {
			// The same server text is passed for every code, so only the code decides which
			// message the dialog carries.
			host.server.refuseRegister((Integer) refusal[0], "Closed for the night.");
			host.restart();
			launch();
			assertTrue(host.runUntil(() -> refusal[1].equals(SignIn.dialogMessage()), 10000));
		}

		// With the server stopped, the dialog shows error_connection and offers try_again as its
		// positive button. Pressing the negative button finishes the splash.
		host.server.stop();
		host.restart();
		SplashActivity splash = launch();
		assertTrue(host.runUntil(() -> app.getString(R.string.error_connection).equals(SignIn.dialogMessage()), 10000));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.try_again), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		SignIn.click(retry.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(splash.isFinishing());
	}
}
