/*
 * Opens the about screen from the main menu of a signed-in app. It checks the version and rule
 * text shown, then clicks each link in turn and checks what it starts: two support mail choosers,
 * a phone call once the call permission is granted, and the terms and privacy pages in the same
 * web activity. Started intents are found through started, which passes over activities with other
 * actions.
 */
package com.mivitra.taxi.client.feature.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		SignedIn.signIn(host, "2025550147");
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The next activity started with this action, passing over the others (the book screen asks for the location permission). */
	private Intent started(QUpMainActivity main, String action) {
		// Matches on the intent's action alone.
		return SignedIn.started(main, intent -> action.equals(intent.getAction()));
	}

	@Test
	public void aboutShowsVersionAndOpensSupportCallTermsAndPrivacy() {
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		SignedIn.pickMenu(main, 7);
		// The menu pick replaces a fragment later, so the version view is waited for before it is
		// read.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.app_version) != null, 5000));
		assertEquals("Version 4.3.2 (R20100)", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
		assertEquals(main.getString(R.string.app_text_rule), ((TextView) main.findViewById(R.id.justiText)).getText().toString());

		main.findViewById(R.id.tvIfYou).performClick();
		// A chooser wraps the mail intent in EXTRA_INTENT, so the address is read from the inner
		// intent.
		Intent mail = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Runs pending main-thread work before the next click, so the next chooser found is the
		// one that click starts.
		shadowOf(Looper.getMainLooper()).idle();
		// the second address and the hotline are shown in another flavour; their handlers are the same
		main.findViewById(R.id.txtEmailSupport2).performClick();
		mail = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"help.desk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.txtHotlineAbout).performClick();
		// The first click only asks for CALL_PHONE; no call is started yet.
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Grants the permission and then delivers the result with the request's own code, which is
		// what starts the call.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// The expected Uri keeps the space after "tel:", as the screen builds it.
		assertEquals(Uri.parse("tel: " + main.getString(R.string.hotlineNumber)), started(main, Intent.ACTION_CALL).getData());

		Spanned terms = (Spanned) ((TextView) main.findViewById(R.id.txtTermsOfUser)).getText();
		// The terms text holds two clickable spans: the test expects the first over the terms
		// title and the second over the privacy title.
		ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
		assertEquals(main.getString(R.string.title_termsOfUse), terms.subSequence(terms.getSpanStart(links[0]), terms.getSpanEnd(links[0])).toString());
		links[0].onClick(main.findViewById(R.id.txtTermsOfUser));
		// Host.follow gives the activity that main started, here the page the link opened.
		TermOfUseActivity page = (TermOfUseActivity) Host.follow(main);
		assertEquals(main.getString(R.string.link_term), shadowOf((WebView) page.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());

		assertEquals(main.getString(R.string.privacy), terms.subSequence(terms.getSpanStart(links[1]), terms.getSpanEnd(links[1])).toString());
		links[1].onClick(main.findViewById(R.id.txtTermsOfUser));
		page = (TermOfUseActivity) Host.follow(main);
		// Both links open TermOfUseActivity; the privacy link is told apart by its title and its
		// URL.
		assertEquals(main.getString(R.string.privacy), page.getSupportActionBar().getTitle().toString());
		assertEquals(main.getString(R.string.link_privacy), shadowOf((WebView) page.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
	}
}
