/*
 * Drives the refer screen of the signed-in main activity through Robolectric and a Host, checking
 * each share path. The Twitter button leads to a sign-in dialog and a status post, the Facebook
 * and Google buttons lead to share intents, and the email button leads to an invitation dialog.
 * Each test starts from setUp, which signs a number in, builds QUpMainActivity and opens menu 5,
 * whose screen holds btnTwitter; tearDown closes the Host. The helpers open, confirm, started and
 * invite wrap the shared steps. Results are read back from toasts, started intents and the records
 * kept of posted statuses and sent mails.
 */
package com.mivitra.taxi.client.feature.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.host.Host;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferFragmentTest {
	/**
	 * Built fresh in setUp and closed in tearDown; the mail test reads the sent invitations back
	 * through host.server.
	 */
	private Host host;
	/**
	 * The activity built after sign-in; findViewById and getString on it reach the current
	 * screen's views and the app's strings.
	 */
	private QUpMainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// The sign-in happens before the activity is built, so QUpMainActivity is set up with the
		// signed-in state already present.
		SignedIn.signIn(host, "2025550147");
		main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		// Every test begins on the screen reached through menu id 5.
		open(5);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Picks the menu entry and runs the main looper so the fragment change is applied. It then
	 * waits, with a bound of 5000, for the screen's marker view: btnTwitter for menu 5 and
	 * app_version for any other id. Only those two screens can be opened with it.
	 */
	private void open(int menuId) {
		SignedIn.pickMenu(main, menuId);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.runUntil(() -> main.findViewById(menuId == 5 ? R.id.btnTwitter : R.id.app_version) != null, 5000));
	}

	/** Clicks OK on the confirm dialog that asks the given question. */
	private void confirm(int question) {
		// The latest dialog must be an AlertDialog that is showing; the wait covers the work done
		// before it appears.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The question is checked before OK is pressed, so a different dialog on top fails the
		// test instead of being confirmed.
		assertEquals(main.getString(question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void twitterSignsInOnceAndPostsTheStatus() throws Exception {
		// The count of statuses before the click; the new status is expected at this index in the
		// list read afterwards.
		int posted = Host.twitter().statuses().size();
		main.findViewById(R.id.btnTwitter).performClick();
		// Twitter's sign-in page in a dialog: the test is the browser, following its redirect
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
				&& ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView, 10000));
		Dialog signIn = ShadowDialog.getLatestDialog();
		WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		// The URL the sign-in page last loaded is fetched directly, acting as the browser the
		// WebView would be.
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are turned off so the response's Location header holds the callback URL
		// instead of being followed.
		connection.setInstanceFollowRedirects(false);
		String callback = connection.getHeaderField("Location");
		// The callback is handed to the dialog's WebViewClient as a navigation would be; true
		// means the client takes the URL over instead of loading it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));

		// After sign-in, the same confirm step as any later post, checked by its question text.
		confirm(R.string.twitter);
		assertTrue(host.runUntil(() -> main.getString(R.string.share_twitter_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
		List<Map<String, Object>> statuses = Host.twitter().statuses();
		// Exactly one status was added by this post.
		assertEquals(posted + 1, statuses.size());
		String text = (String) statuses.get(posted).get("text");
		// The status text starts with the refer message formatted with the app name; anything
		// after it, such as a link, is left unchecked.
		assertTrue(text, text.startsWith(main.getString(R.string.content_twitter_refer, main.getString(R.string.app_name))));

		// the token is kept: back on the screen later, a post needs no sign-in
		open(7);
		// Menu 7 and back rebuilds the refer screen; open waits for app_version on any id other
		// than 5, so menu 7's screen must show that view.
		open(5);
		// Cleared so the wait below cannot be met by the toast left over from the first post.
		ShadowToast.reset();
		// No sign-in dialog is awaited this time; the confirm dialog must follow the click
		// directly.
		main.findViewById(R.id.btnTwitter).performClick();
		confirm(R.string.twitter);
		assertTrue(host.runUntil(() -> main.getString(R.string.share_twitter_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Both posts carry the same screen_name, so the second used the account from the first
		// sign-in.
		assertEquals(statuses.get(posted).get("screen_name"), Host.twitter().statuses().get(posted + 1).get("screen_name"));
	}

	/** The next activity started with this action, passing over the others (the book screen asks for the location permission). */
	private Intent started(String action) {
		// Passes SignedIn.started a filter on the intent's action, so other started activities are
		// skipped.
		return SignedIn.started(main, intent -> action.equals(intent.getAction()));
	}

	@Test
	public void facebookAndGooglePlusShareTheAppLink() {
		// Expected prefix: the refer description with the app name, a newline and the store URL up
		// to id=, with the package name left open by startsWith.
		String text = main.getString(R.string.desRefer, main.getString(R.string.app_name))
				+ "\nhttps://play.google.com/store/apps/details?id=";
		main.findViewById(R.id.btnFace).performClick();
		// The Facebook button starts a chooser; the share intent to check is the one wrapped in
		// its EXTRA_INTENT.
		Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
		// Pending main-looper work from the chooser start is run before the Google path begins.
		shadowOf(Looper.getMainLooper()).idle();

		Application app = RuntimeEnvironment.getApplication();
		// The Google path is given GET_ACCOUNTS and one com.google account before its button is
		// clicked.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("rider@example.com", "com.google"));
		main.findViewById(R.id.btnGoogle).performClick();
		confirm(R.string.google_plus);
		// Waits until some activity has been started, then started picks the ACTION_SEND one; its
		// text must have the same prefix as the Facebook share.
		assertTrue(host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		assertTrue(started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
	}

	/**
	 * Opens the email dialog, waits for its edtEmailTo field, types the address and presses OK;
	 * callers then check the toast that follows.
	 */
	private void invite(String address) {
		// Runs pending looper work first, so the previous invitation's dialog and toast are
		// settled before the button is clicked again.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btnEmail).performClick();
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.edtEmailTo) != null, 5000));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtEmailTo)).setText(address);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emailInvitationIsSent() {
		invite(" ");
		assertTrue(host.runUntil(() -> main.getString(R.string.error_not_input_email).equals(ShadowToast.getTextOfLatestToast()), 5000));
		invite("friend@example");
		assertTrue(host.runUntil(() -> main.getString(R.string.invalidate_email).equals(ShadowToast.getTextOfLatestToast()), 5000));
		invite(" friend@example.com ");
		assertTrue(host.runUntil(() -> main.getString(R.string.send_email_ok, "friend@example.com").equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Reads the mails list through host.server.push with a null map; a single entry means the
		// two refused addresses sent nothing.
		List<Map<String, Object>> mails = (List<Map<String, Object>>) host.server.push("mails", (Map<String, String>) null).get("mails");
		assertEquals(1, mails.size());
		assertEquals("friend@example.com", mails.get(0).get("email"));
	}
}
