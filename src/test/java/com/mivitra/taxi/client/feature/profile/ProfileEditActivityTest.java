/*
 * Drives the profile edit screen under Robolectric against a Host that each test creates fresh and
 * closes afterwards. One test opens the screen from the profile's edit menu and checks that an
 * email without a domain is refused with a toast. It then picks and crops an avatar by handing the
 * gallery and crop results back by hand, saves, and checks the stored user info and the refreshed
 * profile. The other test signs in a new passenger and lets the splash screen route to the edit
 * screen. It saves there and expects the main screen next, with the profile marked as edited.
 */
package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.image.CropActivity;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
	private Host host;
	/**
	 * The Robolectric application the helpers share: permissions are granted on it, and its cache
	 * directory holds the picked photo.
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

	/**
	 * Replaces the whole text of the EditText with that id; the cast throws ClassCastException if
	 * the id names another kind of view.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks a photo from the gallery and lets CropActivity crop it, as the avatar dialog leads to. */
	private void pickAvatar(ProfileEditActivity edit) throws Exception {
		// Both permissions are granted first so that permission checks in the avatar flow pass
		// under Robolectric.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		edit.findViewById(R.id.imAvatarProfile).performClick();
		// The wait's result is not asserted, so if no dialog appears within 2000 ms the cast below
		// fails instead. Position 1 of the dialog's list is the gallery choice this helper takes.
		host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The gallery request the click started; its intent is needed so that a result can be
		// delivered back to it.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// A real 300x200 PNG is written to the cache directory, so the crop step has a decodable
		// file behind the returned URI.
		File photo = new File(app.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the file as if the gallery had returned it; the edit screen then starts the
		// crop screen for a result.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen is built with the exact intent the edit screen sent. The test expects it
		// to finish during setup with its result already set.
		Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		assertTrue(cropper.isFinishing());
		// Its result code and intent are handed back to the edit screen, which completes the
		// avatar pick.
		shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	@Test
	public void editsProfileWithAvatar() throws Exception {
		SignedIn.signIn(host, ProfileFragmentTest.PHONE);
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		ProfileFragment profile = ProfileFragmentTest.openProfile(host, main);
		assertTrue(shadowOf(main).clickMenuItem(R.id.actionEdit));
		Intent editIntent = shadowOf(main).getNextStartedActivity();
		ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editIntent).setup().get();
		type(edit, R.id.tvFirstName, "Ada");
		type(edit, R.id.tvLastName, "Lovelace");
		type(edit, R.id.tvTipDefault, "15%");

		// An email without a domain is refused before anything is sent.
		type(edit, R.id.tvEmailProfile, "ada@example");
		// Saves with the bad email, then pauses for a fixed 300 ms: runUntil with a condition that
		// never holds just runs pending work for the full time.
		shadowOf(edit).clickMenuItem(R.id.actionSave);
		host.runUntil(() -> false, 300);
		assertEquals(edit.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.tvEmailProfile, "ada@example.com");
		pickAvatar(edit);
		shadowOf(edit).clickMenuItem(R.id.actionSave);
		// Allows up to 10 s for the save to reach the server and for the screen to finish.
		assertTrue(host.runUntil(edit::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		UserInfo stored = UserInfoDB.getInstance(app).getPassengerInfo();
		assertEquals("Ada", stored.getFirstName());
		assertEquals("Lovelace", stored.getLastName());
		assertEquals("ada@example.com", stored.getEmail());
		// The tip typed as "15%" is stored as the number 15.
		assertEquals(15, stored.getTips());
		assertFalse(stored.getAvatar().isEmpty());

		// Back on the profile, the saved values and the new avatar are shown.
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The profile's view is read after the result reaches the main screen. The avatar spinner
		// turning GONE is the sign that the new image has been shown.
		View view = profile.getView();
		assertTrue(host.runUntil(() -> view.findViewById(R.id.progressAvatar).getVisibility() == View.GONE, 10000));
		assertEquals(main.getString(R.string.change_profile_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Ada Lovelace", ((TextView) view.findViewById(R.id.tvFullName)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(R.id.imAvatarProfile)).getDrawable());
	}

	@Test
	public void firstRunAfterSignInGoesOnToMain() throws Exception {
		// A new passenger is signed in; at the next start the app asks for a name and email first.
		SignedIn.signIn(host, ProfileFragmentTest.PHONE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock by 3 s so that work the splash screen posted with a
		// delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(host.runUntil(splash::isFinishing, 10000));
		// The activity the finished splash started. It is expected to be the edit screen because
		// this passenger has not yet edited a profile.
		Activity next = Host.follow(splash);
		assertTrue(next instanceof ProfileEditActivity);
		ProfileEditActivity edit = (ProfileEditActivity) next;
		type(edit, R.id.tvFirstName, "Ada");
		type(edit, R.id.tvLastName, "Lovelace");
		type(edit, R.id.tvEmailProfile, "ada@example.com");
		// A tip with a fraction and a space, "12.5 %", is stored as 12, as the last assertion
		// shows.
		type(edit, R.id.tvTipDefault, "12.5 %");
		shadowOf(edit).clickMenuItem(R.id.actionSave);
		assertTrue(host.runUntil(edit::isFinishing, 10000));
		// After this first-run save, the edit screen starts the main screen itself.
		assertEquals(QUpMainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserInfoDB.getInstance(app).getPassengerInfo().isEditedProfile());
		assertEquals(12, UserInfoDB.getInstance(app).getPassengerInfo().getTips());
	}
}
