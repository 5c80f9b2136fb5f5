/*
 * Checks that the profile screen shows what the server holds for a passenger. The test signs in
 * and saves a name, email, tip, JPEG avatar and a home and a frequent address through the same
 * service calls the app uses. It then signs in again and opens the profile from the drawer to read
 * each field back. The static openProfile helper is shared with the edit screen's test.
 */
package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.util.Base64;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.host.Host;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
	/**
	 * Shown on the profile as "+1 202-555-0123"; the edit screen's test signs in with it too.
	 */
	static final String PHONE = "2025550123";
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the profile from the main screen's drawer. */
	public static ProfileFragment openProfile(Host host, QUpMainActivity main) {
		// Drawer item 0 is the profile. The wait of up to 5 s covers the fragment transaction, and
		// the assertion fails if another fragment holds the frame.
		SignedIn.pickMenu(main, 0);
		assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment, 5000));
		return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String text(View root, int id) {
		// Throws ClassCastException if the id does not name a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfile() throws Exception {
		// A passenger who set up a profile, an avatar and both addresses earlier signs in on this device.
		SignedIn.signIn(host, PHONE);
		// A 96x96 bitmap, compressed to JPEG and Base64-encoded, fills the avatar field of the
		// profile edit call.
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		SignedIn.send(host, "editProfile", ServiceUtils.getJSONUpdatePassengerInfo(Base64.encodeBytes(jpeg.toByteArray()),
				"ada@example.com", "Ada", "Lovelace", 15));
		// The first argument picks the slot: 0 comes back as the home address and 1 as the
		// frequent one, as the assertions below check.
		SignedIn.send(host, "editProfileAddressPax", ServiceUtils.getJSONUpdateHomeAddress(0, "1 Home Street", "10001",
				null, "Springfield", false, 40.71, -74.0));
		SignedIn.send(host, "editProfileAddressPax", ServiceUtils.getJSONUpdateHomeAddress(1, "2 Office Road", "10002",
				null, "Springfield", false, 40.75, -73.99));
		// Signs in a second time, after the server-side edits, so that the app loads the profile
		// with the new values.
		SignedIn.signInAgain(host, PHONE);

		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		View view = openProfile(host, main).getView();
		assertEquals("Ada Lovelace", text(view, R.id.tvFullName));
		assertEquals("Ada", text(view, R.id.tvFirstName));
		assertEquals("Lovelace", text(view, R.id.tvLastName));
		assertEquals("ada@example.com", text(view, R.id.tvEmailProfile));
		assertEquals("+1 202-555-0123", text(view, R.id.tvPhoneProfile));
		// The tip of 15 sent above is shown with a percent sign.
		assertEquals("15%", text(view, R.id.tvTipDefault));
		assertEquals("1 Home Street", text(view, R.id.tvHomeAddressProfile));
		assertEquals(View.VISIBLE, view.findViewById(R.id.imvEditHomeAddress).getVisibility());
		assertEquals("2 Office Road", text(view, R.id.tvFrequentAddressProfile));
		assertEquals(View.VISIBLE, view.findViewById(R.id.imvEditFrequentAddress).getVisibility());
		// The avatar comes from the server's image URL; the spinner goes when it is shown.
		assertTrue(host.runUntil(() -> view.findViewById(R.id.progressAvatar).getVisibility() == View.GONE, 10000));
		assertNotNull(((ImageView) view.findViewById(R.id.imAvatarProfile)).getDrawable());
	}
}
