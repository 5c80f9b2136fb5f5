/*
 * Lets a passenger edit email, first and last name, default tip percentage and avatar, then sends
 * the changes over the app's socket and stores the server's answer. onCreate fills the fields from
 * intent extras keyed by the public constants and loads the current avatar. Choosing an avatar
 * runs the permission checks, then the camera or gallery, then CropActivity, and the cropped bytes
 * are kept as a Base64 string in baseImage. The save menu item parses and validates the fields and
 * calls the socket with the "editProfile" tag; onSocketResponse routes that reply to
 * onEditProfileResponse, which stores the result and finishes. The from extra decides whether
 * success opens the main screen or returns RESULT_OK to the caller.
 */
package com.mivitra.taxi.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.image.CropActivity;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Base64;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit profile screen activity
 */
public class ProfileEditActivity extends PsgActivity {

	/**
	 * Intent extra keys read in onCreate, so callers must put the passenger's current values under
	 * these names.
	 */
	public static final String EMAIL = "email";
	public static final String LAST_NAME = "ln";
	public static final String FIRST_NAME = "fn";
	public static final String FULL_NAME = "fullN";
	public static final String URL = "url";
	public static final String TIP = "tip";
	/**
	 * FROM carries the caller tag, and "FROM_SIGNIN" selects the first-sign-in path in both
	 * onCreate and onEditProfileResponse.
	 */
	public static final String FROM = "from";

	@InjectView(R.id.imAvatarProfile) RoundedImageView mAvatarProfile;
	@InjectView(R.id.tvEmailProfile) EditText mEditTextEmail;
	@InjectView(R.id.tvLastName) EditText mEditTextLastName;
	@InjectView(R.id.tvFirstName) EditText mEditTextFirstName;
	@InjectView(R.id.progressAvatar) View mProgressAvatar;
	@InjectView(R.id.tvFullName) TextView tvFullName;
	@InjectView(R.id.tvTipDefault) EditText mEditTextTip;
	@Inject ActionBar mActionBar;
	@Inject Picasso mPicasso;

	/**
	 * Request codes for the two runtime permission prompts; onRequestPermissionsResult treats both
	 * alike.
	 */
	private final int REQUEST_CAMERA = 102;
	private final int REQUEST_WRITE_STORE = 103;
	/**
	 * Each value is both the action passed to startAvatarSelect and the startActivityForResult
	 * request code, so onActivityResult tells capture, crop and pick apart by them; they must stay
	 * distinct.
	 */
	private final int CAPTURE_PHOTO = 3, CROP_PHOTO = 4, PICK_PHOTO = 5;
	/**
	 * Output file of the last camera capture, kept across the camera round trip so the
	 * CAPTURE_PHOTO result knows which image to crop.
	 */
	private Uri uri;
	
	/**
	 * baseImage holds the Base64 of the last cropped avatar. It stays "" until a crop returns data
	 * and is sent as it is on every save.
	 */
	private String from, baseImage = "";
	/**
	 * Re-entry guards for the name watchers; see firstNameEditTextChange.
	 */
	private boolean isFirstNameChanged, isLastNameChanged;
	/**
	 * Avatar action waiting on a permission grant; -1 means none.
	 */
	private int pendingAction = -1;
	
	public ProfileEditActivity() {
		
	}

	/**
	 * Removes the characters that EmailValidator.validateSpecialCharacter rejects from the first
	 * name as it is typed. setText inside this handler fires the watcher again at once, so the
	 * flag alternates. A user edit finds it false, sets it true and rewrites the text. The nested
	 * call finds it true and only resets it, which ends the loop; without the flag every setText
	 * would set off another. The cursor is moved to the end because setText resets it.
	 */
	@OnTextChanged(value = R.id.tvFirstName)
    void firstNameEditTextChange(CharSequence s) {
 	   if (!isFirstNameChanged)
 	   {
 		   isFirstNameChanged = true;
 		    
 		   CharSequence newText = EmailValidator.validateSpecialCharacter(s.toString());
 		   mEditTextFirstName.setText(newText);
 		   mEditTextFirstName.setSelection(newText.length());
 		   			
 	   }
 	   else
 	   {
 		    isFirstNameChanged = false;
 	   }

    }

    /**
     * Same alternating guard and clean-up as firstNameEditTextChange, applied to the last name.
     */
    @OnTextChanged(value = R.id.tvLastName)
    void lastNameEditTextChange(CharSequence s) {
    	if (!isLastNameChanged)
    	{
    		isLastNameChanged = true;
    		
    		CharSequence newText = EmailValidator.validateSpecialCharacter(s.toString());
		    	 mEditTextLastName.setText(newText);
		    	 mEditTextLastName.setSelection(newText.length());
    		 			
    	}
    	else
    	{
    		isLastNameChanged = false;
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because enableEdit and the code below use the view
		// fields, which have to be bound by then.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			uri = savedInstanceState.getParcelable("uri");
		enableEdit();
		Intent psgInfo = getIntent();
		if (psgInfo != null) 
		{

			from = psgInfo.getStringExtra(FROM);
			if (!TextUtils.isEmpty(psgInfo.getStringExtra(EMAIL)))
			{
				mEditTextEmail.setText(psgInfo.getStringExtra(EMAIL));
				mEditTextEmail.setSelection(mEditTextEmail.getText().length());
			}
			// When the fleet has tips turned off, only the tip row is hidden; the field still
			// exists and onSaveClick still reads it.
			if (FleetInfoDB.getInstance(this).isTipActive())
			{
				mEditTextTip.setText(psgInfo.getStringExtra(TIP));
				mEditTextTip.setSelection(mEditTextTip.getText().length());
			}
			else
			{
				findById(R.id.llTipDefault).setVisibility(View.GONE);
			}
			// A name extra equal to "---" is shown as an empty field so the user types a real
			// name; any other value, including null, is set as it is.
			if (!TextUtils.isEmpty(psgInfo.getStringExtra(LAST_NAME)) && psgInfo.getStringExtra(LAST_NAME).equals("---"))
			{
				mEditTextLastName.setText("");
			}
			else
			{
				mEditTextLastName.setText(psgInfo.getStringExtra(LAST_NAME));
				mEditTextLastName.setSelection(mEditTextLastName.getText().length());
			}
			if (!TextUtils.isEmpty(psgInfo.getStringExtra(FIRST_NAME))  && psgInfo.getStringExtra(FIRST_NAME).equals("---"))
			{
				mEditTextFirstName.setText("");
			}
			else
			{
				mEditTextFirstName.setText(psgInfo.getStringExtra(FIRST_NAME));
				mEditTextFirstName.setSelection(mEditTextFirstName.getText().length());
			}

			// A full name of "--- ---" (both parts "---") is likewise shown as empty.
			if (psgInfo.getStringExtra(FULL_NAME).equals("--- ---"))
			{
				tvFullName.setText("");
			}
			else
			{
				tvFullName.setText(psgInfo.getStringExtra(FULL_NAME));
			}
			
			// Hides the avatar spinner whether the load succeeds or fails.
			Callback callback = new Callback() {
				
				@Override
				public void onSuccess() {
					mProgressAvatar.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onError() {
					mProgressAvatar.setVisibility(View.GONE);
					
				}
			};

			// The URL extra is a path appended to the image base URL from DeviceDB. NO_CACHE makes
			// Picasso skip its disk cache and fetch over the network, so a recently changed avatar
			// shows.
			String url = DeviceDB.getInstance(this).getImageUrl() + psgInfo.getStringExtra(URL);
			if(!TextUtils.isEmpty(url)) {
				mPicasso.load(url).noFade().networkPolicy(NetworkPolicy.NO_CACHE).into(mAvatarProfile, callback);
			} else
				mProgressAvatar.setVisibility(View.GONE);
		}
		
		// On first sign-in the tip comes from UserInfoDB rather than the extra and gets a percent
		// sign: 10 becomes "10%", which onSaveClick parses back to 10. The up button is hidden and
		// a confirmation message is shown; other callers get the up button.
		if (from.equals("FROM_SIGNIN"))
		{
			mEditTextTip.setText(String.format(Locale.US, "%d%%", UserInfoDB.getInstance(this).getTip()));
			mActionBar.setDisplayHomeAsUpEnabled(false);
			Messages.showMessage(this, String.format(getString(R.string.confirm_edit_profile), getString(R.string.app_name)));
		}
		else
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Initialises the Facebook SDK before activating app-event logging, which
		// onEditProfileResponse also uses for the sign-up event.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
	}

    @Override
    protected int getLayoutResource()
    {
        return R.layout.profile_edit_activity;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Only logs. Android calls this instead of recreating the activity only for changes the
		// manifest declares it handles.
		Log.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	private void enableEdit()
	{
		// Hides the phone row and makes every field and the avatar editable; it runs before
		// onCreate fills the fields.
		findById(R.id.llPhoneProfile).setVisibility(View.GONE);
		mEditTextEmail.setEnabled(true);
		mEditTextLastName.setEnabled(true);
		mEditTextFirstName.setEnabled(true);
		mAvatarProfile.setClickable(true);
		mEditTextTip.setEnabled(true);
	}
	

	@OnClick(value = R.id.imAvatarProfile)
	public void onAvatarClick() {
		// Item index 0 of edit_avatar takes a photo and any other index picks one from the
		// gallery. Cancel sits on the positive button and only dismisses the dialog.
		AlertDialog.Builder builder = Messages.getBuilder(this)
				.setItems(R.array.edit_avatar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startAvatarSelect(which == 0 ? CAPTURE_PHOTO : PICK_PHOTO);
					}
				})
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Checks the camera permission first and then storage, one prompt at a time, for both actions.
	 * When one is missing, it asks for it, stores the action in pendingAction and returns.
	 * onRequestPermissionsResult then calls back in, which moves on to the next check, so a user
	 * lacking both sees two prompts before the picker opens.
	 */
	private void startAvatarSelect(int action) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			pendingAction = action;
			return;
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORE);
			pendingAction = action;
			return;
		}
		Intent intent = new Intent();
		switch (action) {
			case CAPTURE_PHOTO:
				// The capture file's Uri is kept in uri and passed as EXTRA_OUTPUT, so the camera
				// writes the image to that file, which onActivityResult later crops.
				uri = getOutputMediaFileUri();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                break;
			case PICK_PHOTO:
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				// Wrapped in a chooser; the pick result arrives under the PICK_PHOTO request code.
				intent = Intent.createChooser(intent, "Select Picture");
                break;
		}
		startActivityForResult(intent, action);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, because each request asks for a single permission. On
		// a grant the pending action is cleared and retried; on a denial it stays set and nothing
		// happens.
		if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_WRITE_STORE) {
			if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int action = pendingAction;
				pendingAction = -1;
				startAvatarSelect(action);
			}
		}
	}

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /** Create a File for saving an image or video */
	private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // Returns null when the folder can't be created.
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // The name is IMG_ plus the current time as yyyyMMdd_HHmmss plus .jpg; Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the save action, whose item onOptionsItemSelected maps to onSaveClick.
		getMenuInflater().inflate(R.menu.action_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save is handled here; every other item, such as the up button, goes to the base class.
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.actionSave:
				onSaveClick();
				break;
		
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller receives Android's default
		// RESULT_CANCELED and no changes are sent.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for all three codes. Capture and pick both lead to
		// cropCapturedImage; only the crop result changes state.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CAPTURE_PHOTO:
					if(uri != null)
						cropCapturedImage(uri);
                    break;
                case CROP_PHOTO:
                    // The crop screen returns the image bytes under "data", as asked for with
                    // return-data. They are decoded for the preview and Base64-encoded into
                    // baseImage, which the next save uploads.
                    if(data != null && data.hasExtra("data")) {
                        byte[] byteArray = data.getByteArrayExtra("data");
                        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        baseImage = Base64.encodeBytes(byteArray);
                        mAvatarProfile.setImageBitmap(bmp);
                    }
                    break;
                case PICK_PHOTO:
                    if(data != null && data.getData() != null)
                        cropCapturedImage(data.getData());
                    break;
            }
        }
	}
	
			
    /**
     * Opens CropActivity on the image with a 1:1 aspect and a 96 by 96 output. It also asks for
     * the bytes back in the result (return-data), which onActivityResult reads under CROP_PHOTO.
     */
    public void cropCapturedImage(Uri picUri) {
        // call the crop activity
        Intent cropIntent = new Intent(this, CropActivity.class);
        // indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 96);
        cropIntent.putExtra("outputY", 96);
			cropIntent.putExtra("noFaceDetection", true);
        // retrieve data on return
        cropIntent.putExtra("return-data", true);
        // start the activity - we handle returning in onActivityResult

        try
        {
	        // If the crop screen fails to start, the error is printed and ignored, leaving the
	        // current avatar and baseImage unchanged.
	        startActivityForResult(cropIntent, CROP_PHOTO);
        }
        catch(Exception ex){

        ex.printStackTrace();

        }
    }
	
    /* Utilities  */
    private void onSaveClick(){
    	
    	// Email and tip are trimmed; the names are not.
    	String email = mEditTextEmail.getText().toString().trim();
    	String firstName = mEditTextFirstName.getText().toString();
    	String lastName = mEditTextLastName.getText().toString();
    	String edtTips = mEditTextTip.getText().toString().trim();
    	int tips;
    	// Percent signs are removed before parsing: "15%" gives 15, "12.5 %" gives 12, while "" or
    	// "%" alone gives 0. Values above 100 are capped, so "150%" sends 100.
    	if (!TextUtils.isEmpty(edtTips) && !edtTips.equals("%")) {
    		tips = (int) Double.parseDouble(edtTips.replace("%", ""));
    	} else {
    		tips = 0;
    	}
    	if(tips > 100)
    		tips = 100;
    	callSocketEditProfile(email, firstName, lastName, tips);
    }

    private void callSocketEditProfile(String email, String firstName, String lastName, int tips) {
        // Checks run in this order: first name, last name, empty email, email format. Only the
        // first failure shows a toast, and nothing is sent. On success a progress message is shown
        // and the request goes out with the "editProfile" tag that onSocketResponse matches.
        if(TextUtils.isEmpty(firstName)) 
		{
			Messages.showToast(this, R.string.null_first_name, false);
		} 
		else if(TextUtils.isEmpty(lastName)) 
		{
			Messages.showToast(this, R.string.null_last_name, false);
		} 
		else if(TextUtils.isEmpty(email)) 
		{
			Messages.showToast(this, R.string.null_email, false);
		} 
		else if(!EmailValidator.validate(email)) 
		{
			Messages.showToast(this, R.string.invalidate_email, false);
		} 
		else 
		{
			Messages.showProgress(this);
			JSONObject jsonObject = ServiceUtils.getJSONUpdatePassengerInfo(baseImage, email, firstName, lastName, tips);
			callSocket(new RequestEvent(jsonObject, "editProfile", this));
		}
    }
    
    @Override
    public void onSocketResponse(String action, Object result) {
        // Routes replies by their tag. Messages.closeMessage runs for every reply, whatever its
        // tag.
        switch(action) {
            case "editProfile":
                onEditProfileResponse((JSONObject) result);
                break;
        }
        Messages.closeMessage();
    }
    
    private void onEditProfileResponse(JSONObject response){
    	
		try 
		{
			String returnCode;
			// A reply without returnCode is treated as 201, so it shows the failure toast like any
			// code other than 200.
			if (response.has("returnCode"))
				returnCode = response.getString("returnCode");
			else
				returnCode = "201";

			switch (Integer.parseInt(returnCode)) 
			{
				case 200:	// success!
				{
					// Missing response fields default to "" or to 0 tips, and the stored profile
					// is marked as edited.
					JSONObject resObj = response.getJSONObject("response");
					String firstName = resObj.has("firstName") ? resObj.getString("firstName") : "";
					String lastName = resObj.has("lastName") ? resObj.getString("lastName") : "";
					String email = resObj.has("email") ? resObj.getString("email") : "";
					String avatar = resObj.has("avatar") ? resObj.getString("avatar") : "";
					int tips = resObj.has("tips") ? resObj.getInt("tips") : 0;
					UserInfo userInfo = new UserInfo();
					userInfo.setEmail(email);
					userInfo.setAvatar(avatar);
					userInfo.setLastName(lastName);
					userInfo.setFirstName(firstName);
					userInfo.setTips(tips);
					userInfo.setEditedProfile(true);
					UserInfoDB.getInstance(this).updatePassengerInfo(userInfo);
                    // Evicts the full avatar URL from Picasso's memory cache so later loads fetch
                    // the new image.
                    avatar = DeviceDB.getInstance(this).getImageUrl() + avatar;
                    mPicasso.invalidate(avatar);
					// On first sign-in, sign-up events are logged to Firebase, AdWords and
					// Facebook, then the main screen opens. A logging failure is only printed, so
					// the app still moves on. Any other caller gets its starting intent back with
					// RESULT_OK. Both paths finish this screen, while a failed update keeps it
					// open.
					if (from.equals("FROM_SIGNIN"))
					{
						try
						{
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "pearson_p");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "pearson");
							bundle.putString(FirebaseAnalytics.Param.GROUP_ID, "android");
							bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android Sign-up");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
							AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
									"YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
							AppEventsLogger logger = AppEventsLogger.newLogger(this);
							logger.logEvent("Android Sign-up");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						startActivity(QUpMainActivity.class);
					}
					else
					{
						Intent returnIntent = getIntent();
						setResult(Activity.RESULT_OK,returnIntent);
					}
					finish();
					break;
				}
				default:
					Messages.showToast(this, R.string.update_profile_fail, false);
					break;
			}
		} catch (JSONException e) {
			// A reply that can't be parsed is printed, and the screen stays open with no toast.
			e.printStackTrace();
		}
    	
    }

}
