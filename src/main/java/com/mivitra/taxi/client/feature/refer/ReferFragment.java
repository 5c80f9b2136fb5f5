/*
 * Builds the refer-friends screen. It shares a store link through Facebook, Twitter or Google+,
 * sends an invitation e-mail through the socket layer, and opens e-mail or phone contact with
 * support. onActivityCreated creates the Facebook callback manager and share dialog, the Twitter
 * client and the Google API client; the click handlers use these objects, and onStart and onStop
 * connect and disconnect the Google client. Actions that need a runtime permission request it and
 * return, and onRequestPermissionsResult calls the same handler again once it is granted. Results
 * of started activities pass through onActivityResult, and socket replies return through
 * onSocketResponse, keyed by action name.
 */
package com.mivitra.taxi.client.feature.refer;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferFragment extends PsgFragment implements GoogleApiClient.ConnectionCallbacks,
                                                            GoogleApiClient.OnConnectionFailedListener {

    @InjectView(R.id.btnTwitter)
    Button mButtonTwitter;
    @InjectView(R.id.btnFace)
    Button mLoginFacebook;
    @InjectView(R.id.tvAdv)
    TextView mTextViewAdv;
    @InjectView(R.id.tvEmail1)
    TextView tvEmail1;
    @InjectView(R.id.tvEmail2)
    TextView tvEmail2;
    @InjectView(R.id.llHotLine)
    LinearLayout llHotLine;
    @InjectView(R.id.tvHotline)
    TextView tvHotline;
    TwitterApp mTwitterApp;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GoogleApiClient mGoogleApiClient;
    private boolean mIntentInProgress;
    /**
     * Holds the address typed into the e-mail dialog. It is kept in a field because
     * onSocketResponse later names it in the success toast, and each new send overwrites it.
     */
    private String emailSent;
    /**
     * REQUEST_CODE_POST_GG and RC_SIGN_IN are activity request codes matched in onActivityResult.
     * GET_ACCOUNTS and REQUEST_CALL_PHONE are permission request codes matched in
     * onRequestPermissionsResult. Values therefore only need to be distinct within each group.
     */
    private final int REQUEST_CODE_POST_GG = 3;
    private final int RC_SIGN_IN = 4;
    private final int GET_ACCOUNTS = 105;
    private static final int REQUEST_CALL_PHONE = 102;

    @OnClick(R.id.tvEmail2)
    protected void onEmailSupport2Click() {
        // Uses the same extraction as onEmailSupportClick but for the second support address; the
        // resource is read here unformatted, without the color argument that onViewCreated passes.
        String emailString = getResources().getString(R.string.app_email_support2);
        // cut the address out of the surrounding HTML markup
        int start = 21;
        // Drops the first 21 and the last 15 characters: for a 60-character resource this is
        // substring(21, 45), 24 characters. A resource shorter than 36 characters puts end below
        // start, and substring throws.
        int end = emailString.length() - 15;
        String emailSub = emailString.substring(start, end);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");

        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @OnClick(R.id.tvEmail1)
    protected void onEmailSupportClick() {
        // Subject and body are left empty for the user to write, and the chooser lets the user
        // pick the mail app that sends it.
        String emailString = getResources().getString(R.string.app_email_support);
        // cut the address out of the surrounding HTML markup
        int start = 21;
        // Uses the same trimming as onEmailSupport2Click, so the same 36-character minimum
        // applies.
        int end = emailString.length() - 15;
        String emailSub = emailString.substring(start, end);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        //need this to prompts email client only
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        schedule(new Action0() {@Override public void call() {
            FacebookSdk.sdkInitialize(getActivity());
        }});
        setTitle(R.string.menu_refer_friends);
        mTextViewAdv.setText(getString(R.string.new_refer));
        // hotline and support e-mails are shown only in the taxigroup build
        if("pearsonlivery".equals("taxigroup")){
            llHotLine.setVisibility(View.VISIBLE);
            int myColor = getColor(R.color.link_color);
            tvEmail1.setText(Html.fromHtml(getResources().getString(R.string.app_email_support, String.valueOf(myColor))));
            tvEmail2.setText(Html.fromHtml(getResources().getString(R.string.app_email_support2, String.valueOf(myColor))));
            tvHotline.append(" " + getString(R.string.hotlineNumber));
        }
    }

    @OnClick(R.id.tvHotline)
    protected void onHotlineClick() {
        // ACTION_CALL places the call without stopping at the dialer, which is why CALL_PHONE must
        // be granted first.
        String url = "tel: " + getString(R.string.hotlineNumber);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        // Without the permission it only asks and returns; on a grant, onRequestPermissionsResult
        // calls this method again, the check passes, and the call starts.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch repeats the action that asked for the permission, so the user need not tap
        // again after granting. A denial, or an empty result from an interrupted request, does
        // nothing.
        if (requestCode == REQUEST_CALL_PHONE) {
            //found user click OK
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onHotlineClick();
            }
        }
        else if(requestCode == GET_ACCOUNTS){
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGoogleClick();
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.refer_activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager must exist before any result arrives, because onActivityResult forwards
        // every result to it unconditionally.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // All three share outcomes are ignored, so a Facebook share shows no toast, unlike the
        // Twitter path.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mTwitterApp = new TwitterApp(getActivity());
        // When authorize completes, onComplete goes straight to the confirm step, so a first-time
        // Twitter user continues into posting without clicking again; errors are ignored.
        mTwitterApp.setListener(new TwitterApp.TwDialogListener() {
            @Override
            public void onComplete(String value) {
                postToTwitter();
            }

            @Override
            public void onError(String value) {
            }
        });

        // The client is built here but connected only in onStart. This fragment receives both
        // success and failure callbacks, so a failed connect lands in onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        schedule(new Action0() {  @Override public void call() {
            mGoogleApiClient.connect();
        }});
    }

    @Override
    public void onStop() {
        super.onStop();
        // A client that is still connecting does not count as connected, so this check leaves a
        // pending connect running.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever the request code, so
        // the share dialog's outcome reaches the callback registered in onActivityCreated.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A resolution that ends in any result, cancel included, lets a later failure start one.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;
        }

        // Apart from clearing the flag, only successful results act: REQUEST_CODE_POST_GG is only
        // logged, and a successful sign-in reconnects unless a connect is already under way.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_POST_GG:
                    Log.e(TAG, "Post to GG success");
                    break;
                case RC_SIGN_IN:
                    mIntentInProgress = false;
                    if (!mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One shared runnable re-enables both share buttons. Each click handler posts it 1000 ms
     * later, so the pressed button becomes clickable again after a second even when no dialog was
     * shown.
     */
    private Runnable mButtonEnable = new Runnable() {

        public void run() {
            mLoginFacebook.setClickable(true);
            mButtonTwitter.setClickable(true);
        }
    };

    @OnClick(R.id.btnFace)
    void onFacebookClick() {

        mLoginFacebook.setClickable(false);
        // If the dialog cannot show link content, nothing is displayed, but the button is still
        // re-enabled below.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Appending the current time gives each share a different URL.
            String link = "https://play.google.com/store/apps/details?id=com.pearson.passenger&amp;" + System.currentTimeMillis();
            // desRefer is formatted with the app name; the same text is used for the Google+
            // share.
            String message = getResources().getString(R.string.desRefer, getString(R.string.app_name));

            String uri = getString(R.string.facebook_link);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(uri))
                    .setContentDescription(message)
                    .setContentUrl(Uri.parse(link))
                    .build();
            shareDialog.show(linkContent);
        }

        mLoginFacebook.postDelayed(mButtonEnable, 1000);
    }

    @OnClick(R.id.btnTwitter)
    void onTwitterClick() {

        // The re-enable timer starts before the token check, so it runs whether the post begins
        // now or after authorization.
        mButtonTwitter.setClickable(false);
        mButtonTwitter.postDelayed(mButtonEnable, 1000);

        // With a stored token it asks for confirmation at once. Otherwise authorize runs, and the
        // listener set in onActivityCreated continues to postToTwitter when it completes.
        if (mTwitterApp.hasAccessToken()) {
            postToTwitter();
        } else {
            mTwitterApp.authorize();
        }
    }

    private void postToTwitter() {
        // Posting starts only from the dialog's confirm listener.
        Messages.showMessageConfirm(getActivity(), R.string.twitter ,new Messages.Listener() {
            @Override
            public void onClick() {
                processPostToTwitter();
            }
        });
    }

    private void processPostToTwitter() {
        // Runs the network call off the main thread: onPreExecute shows progress, doInBackground
        // posts, and onPostExecute closes the progress and shows a success or failure toast.
        new AsyncTask<Void, Void, twitter4j.Status>() {

            @Override
            protected void onPreExecute() {
                Messages.showProgress(getActivity());
                super.onPreExecute();
            }

            @Override
            protected twitter4j.Status doInBackground(Void... voids) {
                twitter4j.Status response = null;
                try {
                    String content = getResources().getString(R.string.content_twitter_refer, getString(R.string.app_name))
                            + "\n https://play.google.com/store/apps/details?id=com.pearson.passenger&amp;";
                    // Appending the time makes each status text differ between posts. On any
                    // exception the response stays null, and onPostExecute shows a failure toast.
                    response = mTwitterApp.updateStatus(content + "&" + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(twitter4j.Status status) {
                Messages.closeMessage();
                if (status != null) {
                    Log.e(TAG, "postToTwitter success");
                    Messages.showToast(getActivity(), R.string.share_twitter_ok, false);
                } else {
                    Messages.showToast(getActivity(), R.string.error_process, false);
                }

                super.onPostExecute(status);
            }
        }.execute();
    }

    @OnClick(R.id.btnGoogle)
    void onGoogleClick() {
        // getAccountNames returns an empty array both when no Google account exists and while the
        // permission is missing, so either case shows nothing. After a grant,
        // onRequestPermissionsResult calls this method again.
        if (getAccountNames().length > 0){
            Messages.showMessageConfirm(getActivity(), R.string.google_plus ,new Messages.Listener() {
                @Override
                public void onClick() {
                    postToGooglePlus();
                }
            });
        }
    }

    private String[] getAccountNames() {
        AccountManager mAccountManager = AccountManager.get(getActivity());
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNTS);
            return new String[0];
        }else {
            // Collects the name of every account of type com.google; onGoogleClick uses only how
            // many there are.
            Account[] accounts = mAccountManager.getAccountsByType("com.google");
            String[] names = new String[accounts.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = accounts[i].name;
            }
            return names;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * A suspended connection is reconnected at once, with no retry limit.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // mIntentInProgress stops a second resolution from starting while one is already on
        // screen. It is cleared when RC_SIGN_IN returns, or here when sending the intent fails.
        if (!mIntentInProgress && connectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                PendingIntent pendingIntent = connectionResult.getResolution();
                if (pendingIntent != null) {
                    // Sent under RC_SIGN_IN, so onActivityResult routes the result to the
                    // reconnect branch.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                // If sending fails, the flag is cleared and the client reconnects, and a new
                // failure comes back through this method.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    private void postToGooglePlus() {

        Uri uri = Uri.parse("android.resource://com.pearson.passenger/2130838004");

        // Builds a share intent that carries a PNG stream, the refer text and the store URL.
        Intent shareIntent = new PlusShare.Builder(getActivity())
                .setType("image/png")
                .setStream(uri)
                .setText(getResources().getString(R.string.desRefer, getString(R.string.app_name)))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pearson.passenger"))
                .getIntent();

        // If no app handles the intent, the exception is only printed and the user sees no
        // message. A completed share returns under REQUEST_CODE_POST_GG.
        try {
            startActivityForResult(shareIntent, REQUEST_CODE_POST_GG);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnEmail)
    void onEmailClick() {
        // The inflated view is held in a final local so the confirm listener can read edtEmailTo
        // from it.
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        Messages.showMessageConfirm(getActivity(), customView, R.string.cancel, R.string.send ,new Messages.Listener() {
            @Override
            public void onClick() {
                EditText editText = (EditText) customView.findViewById(R.id.edtEmailTo);
                // The address is trimmed and stored in emailSent before validation, so even an
                // invalid entry replaces the previous value.
                emailSent = editText.getText().toString().trim();
                verifyEmail(emailSent);
            }
        });
    }

    private void verifyEmail(final String mail) {
        // Checks run in order: empty input, then format through EmailValidator. Only an address
        // that passes both shows progress and sends the request.
        if (TextUtils.isEmpty(mail)) {
            Messages.showToast(getActivity(), R.string.error_not_input_email, false);
        } else if (!EmailValidator.validate(mail)) {
            Messages.showToast(getActivity(), R.string.invalidate_email, false);
        }else {
            Messages.showProgress(getActivity());
            // The sender is the stored user's full name. The request goes out under the action
            // name sendMailApp with this fragment as receiver, and onSocketResponse matches that
            // name.
            String senderName = UserInfoDB.getInstance(getActivity()).getFullName();
            JSONObject object = ServiceUtils.getJSONSendEmail(senderName, mail);
            callSocket(new RequestEvent(object, "sendMailApp", this));
        }
    }

    @Override
    public void onSocketResponse(String action, Object message) {
        switch (action) {
            case "sendMailApp":
                // The progress from verifyEmail is closed before parsing, so a malformed reply
                // still removes it.
                Messages.closeMessage();
                JSONObject object = (JSONObject) message;
                try {
                    String code = object.getString("returnCode");
                    // Only the string 200 counts as success, and any other returnCode shows the
                    // error toast. A missing returnCode makes getString throw JSONException, which
                    // is only printed, with no toast.
                    if ("200".equals(code)) {
                        // The success text is formatted with emailSent, the address from the most
                        // recent send.
                        Messages.showToast(getActivity(), getString(R.string.send_email_ok, emailSent), true);
                    } else {
                        Messages.showToast(getActivity(), R.string.send_email_error, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
