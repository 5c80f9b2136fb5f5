/*
 * Exercises SignInActivity end to end with Robolectric and a Host. It covers a new number signed
 * in through country search and a verification code, each refusal the app reports, and the
 * long-press server dialog that sends the app to another DispatchServer. It also covers recreation
 * before the country list loads, and the country read from the phone's line number once
 * READ_PHONE_STATE is granted. Most tests start from SignIn.open, which skips the intro, passes
 * the splash screen and waits for the countries. Each test has its own Host, closed in tearDown.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.host.Host;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private static String text(SignInActivity signIn, int id) {
		return ((TextView) signIn.findViewById(id)).getText().toString();
	}

	/**
	 * Waits with a bound of 10000 for the latest toast to equal the given string resource,
	 * returning the result for the caller to assert.
	 */
	private boolean toasted(int message) {
		return host.runUntil(() -> RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void signsNewPhoneIn() {
		SignInActivity signIn = SignIn.open(host);
		// Before any country is picked the code is +1.
		assertEquals("+1", text(signIn, R.id.tvCountryCode));
		// Digits typed one at a time are grouped with dashes; the eleventh digit is not kept, so
		// only ten appear.
		assertEquals("202-555-0143", SignIn.type(signIn, "20255501439"));
		SignIn.click(signIn.findViewById(R.id.tvCountryCode));
		SearchView search = (SearchView) MenuItemCompat.getActionView(signIn.menu.findItem(R.id.actionSearch));
		// Searching "viet" leaves a single country, clicked as row 0, which switches the code to
		// +84.
		search.setQuery("viet", false);
		assertEquals(1, signIn.mAdapter.getCount());
		ListView countries = signIn.findViewById(R.id.listCountryView);
		countries.performItemClick(null, 0, 0);
		assertEquals("+84", text(signIn, R.id.tvCountryCode));
		// The first panel l1 is still shown, so picking a country sends nothing.
		assertTrue(signIn.findViewById(R.id.l1).isShown());

		SignIn.send(signIn, "912345678");
		// The digits now group in threes with spaces, following the picked country's format.
		assertEquals("912 345 678", text(signIn, R.id.phone));
		assertTrue(host.runUntil(() -> signIn.findViewById(R.id.l2).isShown(), 10000));
		// Once the code panel l2 shows, the toolbar title shows the code in brackets before the
		// formatted number.
		assertEquals("(+84)912 345 678", signIn.getSupportActionBar().getTitle());
		String code = host.server.codeFor("+84912345678");
		EditText codeField = signIn.findViewById(R.id.edtVerifyCode);
		// A wrong code built from the right one. For example 0042 becomes 0043 and 9999 wraps to
		// 0000, so it always has four digits and never equals the sent code.
		codeField.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		assertTrue(toasted(R.string.incorrect_verify_code));
		codeField.setText(code);
		// The right code leads a new passenger to ProfileEditActivity.
		assertEquals(ProfileEditActivity.class.getName(), SignIn.nextScreen(host, signIn).getComponent().getClassName());

		// The server's first passenger holds the full international number.
		Map<String, Object> passenger = host.server.passengers().get(0);
		assertEquals("+84912345678", passenger.get("phone"));
		// The local UserInfoDB copy must match the server's userId and deviceToken, with VN as the
		// phone format's country.
		UserInfo stored = UserInfoDB.getInstance(signIn).getPassengerInfo();
		assertEquals(passenger.get("userId"), stored.getUserId());
		assertEquals(passenger.get("deviceToken"), stored.getDeviceToken());
		assertEquals("VN", stored.getPhoneFormat().getCountry());
		// the next sign-in starts from the number and country used
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// A fresh activity is filled from the number and country stored by the sign-in above.
		assertEquals("912 345 678", text(again, R.id.phone));
		assertEquals("+84", text(again, R.id.tvCountryCode));
	}

	@Test
	public void refusalsShowTheirMessages() {
		SignInActivity signIn = SignIn.open(host);
		// An empty field gives fill_phone; a number sent without the terms accepted gives the
		// check_tou dialog, dismissed with OK.
		SignIn.click(signIn.findViewById(R.id.btn_send));
		assertTrue(toasted(R.string.fill_phone));
		((EditText) signIn.findViewById(R.id.phone)).setText("2025550143");
		SignIn.click(signIn.findViewById(R.id.btn_send));
		assertEquals(signIn.getString(R.string.check_tou), SignIn.dialogMessage());
		SignIn.clickDialog(AlertDialog.BUTTON_POSITIVE);

		// send accepts the terms itself, so a two-digit number reaches the number check and gives
		// incorrect_phone_number.
		SignIn.send(signIn, "12");
		assertTrue(toasted(R.string.incorrect_phone_number));
		// Each pair is a refusal code the server is told to return and the string resource the app
		// must toast for it.
		int[][] refusals = {{0, R.string.server_unavailable}, {6, R.string.server_maintenance}, {8, R.string.error_account_inactive}};
		for (int[] refusal : refusals) {
			host.server.refuseRegister(refusal[0], null);
			SignIn.send(signIn, "2025550143");
			assertTrue(toasted(refusal[1]));
		}
		// With a message given, the toast shows the server's own text instead of a resource.
		host.server.refuseRegister(10, "Sign-in is closed today.");
		SignIn.send(signIn, "2025550143");
		assertTrue(host.runUntil(() -> "Sign-in is closed today.".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// With the server stopped, the failure is a dialog rather than a toast, and its positive
		// button reads try_again.
		host.server.stop();
		SignIn.send(signIn, "2025550143");
		assertTrue(host.runUntil(() -> signIn.getString(R.string.error_connection).equals(SignIn.dialogMessage()), 10000));
		assertEquals(signIn.getString(R.string.try_again), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void serverDialogPointsTheAppAtAServer() throws Exception {
		// A second server for the dialog to point the app at; stopped in finally so a failed
		// assert does not leave it running.
		DispatchServer other = new DispatchServer().start();
		try {
			SignInActivity signIn = SignIn.open(host);
			// A long press on the toolbar asks for a passcode; the first one typed gives
			// wrong_pass, and the second long press with the other passcode opens the server
			// dialog.
			signIn.findViewById(R.id.toolbar).performLongClick();
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtPassCode)).setText("1234");
			SignIn.clickDialog(AlertDialog.BUTTON_POSITIVE);
			assertTrue(toasted(R.string.wrong_pass));
			signIn.findViewById(R.id.toolbar).performLongClick();
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtPassCode)).setText("7620");
			SignIn.clickDialog(AlertDialog.BUTTON_POSITIVE);

			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText server = dialog.findViewById(R.id.edtServer), port = dialog.findViewById(R.id.edtPort);
			EditText fleetId = dialog.findViewById(R.id.edtFleetId), location = dialog.findViewById(R.id.edtServerLocation);
			EditText locationPort = dialog.findViewById(R.id.edtPortLocation);
			// The dialog starts with the current server's host and the Host server's port.
			assertEquals("http://127.0.0.1", server.getText().toString());
			assertEquals(String.valueOf(host.server.getPort()), port.getText().toString());
			// An empty port is refused with a toast and the dialog stays open.
			port.setText("");
			SignIn.clickDialog(AlertDialog.BUTTON_POSITIVE);
			assertEquals("Please input port !!!", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			port.setText(String.valueOf(other.getPort()));
			fleetId.setText("demofleet");
			location.setText("http://127.0.0.1");
			locationPort.setText(String.valueOf(other.getPort()));
			SignIn.clickDialog(AlertDialog.BUTTON_POSITIVE);
			// DeviceDB keeps the testing info as server URL, fleet id and location URL; both URLs
			// must be the other server's.
			assertArrayEquals(new String[]{other.getUrl(), "demofleet", other.getUrl()}, DeviceDB.getInstance(signIn).getTestingInfo());

			SignIn.send(signIn, "2025550143");
			assertTrue(host.runUntil(() -> signIn.findViewById(R.id.l2).isShown(), 10000));
			// The code was issued by the other server and not by the Host's, so the sign-in
			// request went to the new address.
			assertNotNull(other.codeFor("+12025550143"));
			assertNull(host.server.codeFor("+12025550143"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void recreatedBeforeTheCountriesAreIn() {
		// no country stored, and its loader not run yet
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// Set up while AsyncTasks wait in the paused executor, then recreated; the rebuilt
		// activity must still show l1 without the country list.
		ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
		controller.recreate();
		assertTrue(controller.get().findViewById(R.id.l1).isShown());
	}

	@Test
	public void readsTheCountryFromThePhoneWhenAllowed() {
		// The phone reports a +84 line number.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+84912345678");
		SignInActivity signIn = SignIn.open(host);
		// Until the permission is granted the code stays +1, and the activity has requested only
		// READ_PHONE_STATE.
		assertEquals("+1", text(signIn, R.id.tvCountryCode));
		ShadowActivity.PermissionsRequest request = shadowOf(signIn).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The grant is delivered by calling onRequestPermissionsResult directly with the request's
		// own code; the code then changes to +84.
		signIn.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(host.runUntil(() -> "+84".equals(text(signIn, R.id.tvCountryCode)), 10000));
	}
}
