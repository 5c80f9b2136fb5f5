/*
 * Drives the intro pager under Robolectric. It checks that the back button shows only off the
 * first page, and that an untouched page turns after seven seconds of looper time. It also checks
 * that finishing or skipping stores IS_SKIP and routes to SignInActivity or FleetCodeActivity.
 * Each test builds a new Host in setUp, and tearDown closes it.
 */
package com.mivitra.taxi.client.feature.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignIn;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.host.Host;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private Host host;
	/**
	 * The Robolectric application, read here for string resources and for the default shared
	 * preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void pagesOnToTheEndThenSignIn() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.pagerIntro);
		View back = intro.findViewById(R.id.btnBackIntro), skip = intro.findViewById(R.id.btnSkipIntro);
		TextView next = intro.findViewById(R.id.btnNextIntro);
		assertFalse(back.isShown());
		// Page 0 hides back. One tap on next moves to page 1 and shows it, and back returns to
		// page 0 and hides it again.
		SignIn.click(next);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(back.isShown());
		SignIn.click(back);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(back.isShown());
		// left alone for seven seconds, the intro turns the page itself
		assertTrue(host.runUntil(() -> {
			// idleFor moves the paused main looper's clock on, so the seven-second timer fires
			// without real waiting; runUntil repeats this until the pager reads 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			return pager.getCurrentItem() == 1;
		}, 20000));

		// Starting from page 1, five taps on next reach page 6. There skip is hidden and next
		// carries the finish string.
		for (int page = 2; page <= 6; page++) {
			SignIn.click(next);
		}
		assertEquals(6, pager.getCurrentItem());
		assertFalse(skip.isShown());
		assertEquals(app.getString(R.string.finish), next.getText().toString());
		// The finish tap must store IS_SKIP as true, start SignInActivity and finish the intro.
		SignIn.click(next);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_SKIP", false));
		assertEquals(SignInActivity.class.getName(), SignIn.nextScreen(host, intro).getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void skipWithNoFleetAsksForTheFleetCode() {
		// Adding an empty fleet code to DeviceDB turns the screen after skip into
		// FleetCodeActivity, where the first test reached SignInActivity.
		DeviceDB.getInstance(app).addFleetCode("");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		SignIn.click(intro.findViewById(R.id.btnSkipIntro));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_SKIP", false));
		assertEquals(FleetCodeActivity.class.getName(), SignIn.nextScreen(host, intro).getComponent().getClassName());
	}
}
