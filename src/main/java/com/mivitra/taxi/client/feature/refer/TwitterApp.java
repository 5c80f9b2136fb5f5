package com.mivitra.taxi.client.feature.refer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.taxi.R;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in and posting through twitter4j. authorize gets a request token, shows Twitter's
 * sign-in page in a dialog and, once the page redirects to CALLBACK_URL with a verifier, trades it
 * for an access token kept in shared preferences, so later posts need no sign-in. The consumer
 * key and secret come from the twitter_consumer_key and twitter_consumer_secret strings.
 */
public class TwitterApp {

    /**
     * Callbacks of authorize, on the UI thread: onComplete gets the signed-in screen name,
     * onError the reason it failed.
     */
    public interface TwDialogListener {
        void onComplete(String value);
        void onError(String value);
    }

    private static final String CALLBACK_URL = "twitterapp://connect";
    private static final String PREFS = "twitter_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_SECRET = "access_token_secret";

    private final Activity mActivity;
    private final Twitter mTwitter;
    private final SharedPreferences mPreferences;
    private TwDialogListener mListener;

    public TwitterApp(Activity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(activity.getString(R.string.twitter_consumer_key),
                activity.getString(R.string.twitter_consumer_secret));
        String token = mPreferences.getString(KEY_TOKEN, null);
        if (token != null) {
            mTwitter.setOAuthAccessToken(new AccessToken(token, mPreferences.getString(KEY_SECRET, null)));
        }
    }

    public void setListener(TwDialogListener listener) {
        mListener = listener;
    }

    public boolean hasAccessToken() {
        return mPreferences.getString(KEY_TOKEN, null) != null;
    }

    /**
     * Blocks on the network, so it must run off the UI thread.
     */
    public Status updateStatus(String status) throws TwitterException {
        return mTwitter.updateStatus(status);
    }

    /**
     * The token requests run on a background thread; the dialog and the listener calls are
     * posted to the UI thread.
     */
    public void authorize() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final RequestToken requestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginDialog(requestToken);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(e.getMessage());
                }
            }
        }.start();
    }

    private void showLoginDialog(final RequestToken requestToken) {
        final Dialog dialog = new Dialog(mActivity);
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.dismiss();
                // A refused sign-in comes back with "denied" instead of a verifier.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    postError("denied");
                } else {
                    getAccessToken(requestToken, verifier);
                }
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                postError("cancelled");
            }
        });
        webView.loadUrl(requestToken.getAuthenticationURL());
        dialog.show();
    }

    private void getAccessToken(final RequestToken requestToken, final String verifier) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);
                    mPreferences.edit()
                            .putString(KEY_TOKEN, accessToken.getToken())
                            .putString(KEY_SECRET, accessToken.getTokenSecret())
                            .apply();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onComplete(accessToken.getScreenName());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(e.getMessage());
                }
            }
        }.start();
    }

    private void postError(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(message);
                }
            }
        });
    }
}
