package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.host.Host;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signs a new phone in as a user does: SplashActivity, SignInActivity and the code the stand-in sent. */
public final class SignIn {
	private SignIn() {
	}

	/** Clicks, then runs the main looper: ButterKnife takes one click a frame. */
	public static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void clickDialog(int button) {
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
	}

	/** The text of the dialog on top. */
	public static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits for the next screen the activity starts (the permission prompt passed over); null if none. */
	public static Intent nextScreen(Host host, Activity from) {
		Intent[] next = new Intent[1];
		host.runUntil(() -> (next[0] = SignedIn.started(from, started -> started.getComponent() != null)) != null, 10000);
		return next[0];
	}

	/** Launches the app once its intro was skipped; returns the SignInActivity it opens, countries loaded. */
	public static SignInActivity open(Host host) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_SKIP", true).apply();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextScreen(host, splash);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
		assertTrue(host.runUntil(() -> signIn.mAdapter.getCount() > 0, 10000));
		return signIn;
	}

	/** Types the number digit by digit into the emptied field; returns the field's text. */
	public static String type(SignInActivity signIn, String digits) {
		EditText phone = signIn.findViewById(R.id.phone);
		phone.setText("");
		for (char digit : digits.toCharArray()) {
			phone.append(String.valueOf(digit));
		}
		return phone.getText().toString();
	}

	/** Types the number, accepts the terms, sends and confirms. */
	public static void send(SignInActivity signIn, String digits) {
		type(signIn, digits);
		if (!((CheckBox) signIn.findViewById(R.id.cb_tou)).isChecked()) {
			click(signIn.findViewById(R.id.llCheckbox));
		}
		click(signIn.findViewById(R.id.btn_send));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	/** Signs a new US number in; returns what the app starts next. */
	public static Intent newPassenger(Host host, String digits) {
		SignInActivity signIn = open(host);
		send(signIn, digits);
		assertTrue(host.runUntil(() -> signIn.findViewById(R.id.l2).isShown(), 10000));
		((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(host.server.codeFor("+1" + digits));
		return nextScreen(host, signIn);
	}
}
