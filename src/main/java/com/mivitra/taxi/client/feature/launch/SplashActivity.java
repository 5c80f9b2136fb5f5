/*
 * Shows a splash screen and routes the user once the server answers. Three seconds after each
 * resume it starts QUPService with startByUser set, unless the activity pauses first. Socket
 * replies arrive in onSocketResponse as a JSON object, and its returnCode picks the next step:
 * retry or quit, a message followed by exit, the update screen, profile completion, a pending
 * receipt, the main screen, or the intro and sign-in flow. A network error goes straight to
 * QUpMainActivity.
 */
package com.mivitra.taxi.client.feature.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends PsgActivity
{
	/**
	 * A main-looper handler runs mSplash on the UI thread and lets onPause remove it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable mSplash = new Runnable() {
        @Override
        public void run() {
        	Intent intent = new Intent(SplashActivity.this, QUPService.class);
        	intent.putExtra("startByUser", true);
            startService(intent);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When getInstance returns an activity that is not a splash, this splash does not run its
		// flow and finishes at once. Before finishing, it restarts that activity from its own
		// intent if the activity reports the destroyed state.
		if (getInstance() != null && !(getInstance() instanceof SplashActivity)) {
            if(getInstance().getState() == ACTIVITY_STATE_DESTROY) {
			    startActivity(getInstance().getIntent());
            }
			finish();
		}
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.splash_activity;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onPause removes this callback, a pause within three seconds cancels the service
		// start, and each resume schedules a new one.
		handler.postDelayed(mSplash, 3000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(mSplash);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onSocketResponse(String type, final Object data) {
		try {
			// getInt throws JSONException when returnCode is missing or not a number. The catch
			// below only logs the exception, so the splash stays on screen.
			int returnCode = ((JSONObject) data).getInt("returnCode");
			switch (returnCode) {
				case -1: {
					// Code -1: Cancel disconnects and closes the splash. Try again rebuilds the
					// authorise payload from the stored passenger and sends it as a register
					// request in connect mode.
					Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
						@Override
						public void onClick() {
							disconnect();
							finish();
						}
					}, new Messages.Listener() {
						@Override
						public void onClick() {
							UserInfo userInfo = UserInfoDB.getInstance(SplashActivity.this).getPassengerInfo();
							JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, SplashActivity.this);
							RequestEvent event = new RequestEvent(obj, "register", SplashActivity.this);
							event.setMode(RequestEvent.CONNECT);
							callSocket(event);
						}
					});
					break;
				}
	
				case 0: {
					// Codes 0, 6 and 10 disconnect and then show a message whose only action
					// closes the splash. They differ only in the message text.
					disconnect();
					Messages.showMessage(this, R.string.server_unavailable, new Messages.Listener() {
						@Override
						public void onClick() {
							finish();
						}
					});
					break;
				}
				case 1: {

					String currentVersion = ((JSONObject) data).getString("currentRev");
					// The update screen opens only when NumberUtils.isOlderVersion holds for the
					// server's currentRev against the installed version name and the device has
					// not already recorded an update reminder.
					if (NumberUtils.isOlderVersion(currentVersion, BuildConfig.VERSION_NAME) && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
						Intent intent = new Intent(this, UpdateActivity.class);
						intent.putExtra("from", 2);
						startActivity(intent);
					}else
					{
						UserInfo userInfo = UserInfoDB.getInstance(this).getPassengerInfo();
						// A passenger who has not edited the profile goes to ProfileEditActivity
						// with the stored name, email, avatar and tip filled in. The tip is sent
						// as text with a percent sign, so 15 becomes "15%". fullN joins the first
						// and last names with a space.
						if (!userInfo.isEditedProfile()) {
							String firstName = userInfo.getFirstName();
							String lastName = userInfo.getLastName();
							String email = userInfo.getEmail();
							String avatar = userInfo.getAvatar();
							int tip = userInfo.getTips();
							Intent intent = new Intent(this, ProfileEditActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("from", "FROM_SIGNIN");
							intent.putExtra("email", email);
							intent.putExtra("ln", lastName);
							intent.putExtra("fn", firstName);
							intent.putExtra("tip", tip+"%");
							intent.putExtra("fullN", firstName+" "+lastName);
							intent.putExtra("url", avatar);
							startActivity(intent);
						}else {
                            // Once a profile exists, a receipt at the top of ReceiptDB is shown
                            // before the main screen.
                            if(ReceiptDB.getInstance(this).getReceiptOnTop() != null) {
                                startActivity(PaymentCompletedActivity.class);
                            }else{
                                startActivity(QUpMainActivity.class);
                            }
						}
					}
					// Every code-1 path finishes the splash, including the path that opens the
					// update screen.
					finish();
					break;
				}
				case 6: {
					disconnect();
					Messages.showMessage(this, R.string.server_maintenance, new Messages.Listener() {
						@Override
						public void onClick() {
							finish();
						}
					});
					break;
				}
	
				case 7: {
					disconnect();
					// Code 7 opens the update screen without the from extra and without checking
					// the reminder flag that code 1 checks.
					startActivity(UpdateActivity.class);
					finish();
					break;
				}
	
				case 10: {
					disconnect();
					// Code 10 shows the server's own msg text instead of a fixed string.
					String msg = ((JSONObject) data).getString("msg");
					Messages.showMessage(this, msg, new Messages.Listener() {
						@Override
						public void onClick() {
							finish();
						}
					});
					break;
				}
	
				// Any other code: if IntroActivity has already stored IS_SKIP, the user goes to
				// fleet-code entry or sign-in depending on the stored fleet id, the same choice
				// IntroActivity.onSkip makes. Otherwise the intro is shown.
				default: {
					disconnect();
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
					Boolean isSkip = sharedPreferences.getBoolean("IS_SKIP", false);
					if (isSkip){
						String fleetId = DeviceDB.getInstance(this).getFleetId();
						if (TextUtils.isEmpty(fleetId)) {
							startActivity(FleetCodeActivity.class);
						}else{
							startActivity(SignInActivity.class);
						}
					}else {
						startActivity(IntroActivity.class);
					}
					finish();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void disconnect(){
		// The disconnect request passes null as its listener target.
		RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, null);
		callSocket(event);
	}

	@Override
	public void onRequestNetworkError() {
		// A network error sends the user to the main screen instead of showing an error here.
		startActivity(new Intent(this, QUpMainActivity.class));
		finish();
	}

}
