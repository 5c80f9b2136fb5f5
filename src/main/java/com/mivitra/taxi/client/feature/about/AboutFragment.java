/*
 * Builds the About screen: a version label, a support e-mail text, a justified rules text, and a
 * terms line whose "terms of use" and "privacy" parts are tappable links. Tapping a support text
 * opens an e-mail chooser, and tapping the hotline places a call. The two links open
 * TermOfUseActivity with a fromAction code that tells it which page to load. Placing the call
 * needs CALL_PHONE permission, so when it is missing the code asks for it first, and the
 * permission callback calls the same click handler again once it is granted.
 */
package com.mivitra.taxi.client.feature.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.util.JustifiedTextView;

public class AboutFragment extends PsgFragment {

    /**
     * Constant
     */
    private final int REQUEST_CALL_PHONE = 102;

    /**
     * UI
     */
    @InjectView(R.id.txtTermsOfUser)
    TextView mTermsOfUser;
    @InjectView(R.id.app_version)
    TextView mAppVersion;
    @InjectView(R.id.tvIfYou)
    TextView tvIfYou;
    @InjectView(R.id.txtEmailSupport2)
    TextView txtEmailSupport2;
    @InjectView(R.id.txtHotlineAbout)
    TextView txtHotlineAbout;
    @InjectView(R.id.txtWebsite)
    TextView txtWebsite;
    /**
     * This field is not injected; onViewCreated looks it up in the activity's view hierarchy
     * rather than the fragment's.
     */
    JustifiedTextView justiText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_about);
        String appVersion = getResources().getString(R.string.app_version);
        appVersion += " " + BuildConfig.VERSION_NAME + " (R" + BuildConfig.APP_REVISION + ")";

        mAppVersion.setText(appVersion);
        int linkColor = getColor(R.color.link_color);
        // The link colour int is formatted into the support HTML as its decimal text before
        // Html.fromHtml turns the string into styled text.
        tvIfYou.setText(Html.fromHtml(getString(R.string.app_email_support, String.valueOf(linkColor))));

        justiText = (JustifiedTextView) getActivity().findViewById(R.id.justiText);
        justiText.setText(getString(R.string.app_text_rule));

        if("demoflavor".equals("taxigroup")) {
            txtEmailSupport2.setVisibility(View.VISIBLE);
            txtHotlineAbout.setVisibility(View.VISIBLE);
            txtHotlineAbout.append(" " + getString(R.string.hotlineNumber));
            txtEmailSupport2.setText(Html.fromHtml(getResources().
                    getString(R.string.app_email_support2, String.valueOf(linkColor))));
        }
        // LinkMovementMethod makes links inside the website text respond to taps; without it they
        // render but do nothing.
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        customTextView(mTermsOfUser);
    }

    /**
     * Builds please_read, title_termsOfUse, and_text, privacy and get_more into one spannable
     * string. Each span is set right after its piece is appended, so its range counts back from
     * the current end. For example, with please_read at 5 characters and title_termsOfUse at 5,
     * the terms link covers 5..10.
     */
    private void customTextView(TextView view) {

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.please_read));
        spanTxt.append(getString(R.string.title_termsOfUse));
        spanTxt.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                onTermsOfUserClick();
            }
        }, spanTxt.length() - getString(R.string.title_termsOfUse).length(), spanTxt.length(), 0);

        spanTxt.append(getString(R.string.and_text));
        // Starts where the terms text ends (5 + 5 = 10 in the example) and runs to the current
        // end, so only and_text is coloured white.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE),  getString(R.string.title_termsOfUse).length() + getString(R.string.please_read).length(), spanTxt.length(), 0);

        spanTxt.append(getString(R.string.privacy));
        spanTxt.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }
        }, spanTxt.length() - getString(R.string.privacy).length(), spanTxt.length(), 0);

        // get_more is appended after the last span, so it carries no link or colour.
        spanTxt.append(getString(R.string.get_more));

        // Without this, ClickableSpan.onClick never fires on taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.about_activity;
    }

    @OnClick(R.id.txtHotlineAbout)
    protected void onHotlineClick() {
        final String phoneNumber = "tel: " + getString(R.string.hotlineNumber);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
        // Without the grant, the intent is dropped and a fragment permission request is made
        // instead. The call is retried from onRequestPermissionsResult, which rebuilds the intent.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested; an empty
        // array leaves the call unplaced. Calling onHotlineClick again re-checks the permission
        // before starting the call.
        if (requestCode == REQUEST_CALL_PHONE && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onHotlineClick();
        }
    }

    @OnClick(R.id.txtEmailSupport2)
    protected void onEmailSupport2Click() {
        // The resource is read without format arguments, unlike the on-screen text. The substring
        // below needs at least 36 characters (21 dropped from the front, 15 from the back) or it
        // throws.
        String emailString = getResources().getString(R.string.app_email_support2);
        // Cut the address out of the HTML-formatted support text
        String emailSub = emailString.substring(21, emailString.length() - 15);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @OnClick(R.id.tvIfYou)
    protected void onEmailSupportClick() {
        // Same extraction and length requirement as in onEmailSupport2Click, here applied to
        // app_email_support.
        String emailString = getResources().getString(R.string.app_email_support);
        // Cut the address out of the HTML-formatted support text
        String emailSub = emailString.substring(21, emailString.length() - 15);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    /**
     * Opens the terms page only when link_term is non-empty; fromAction 1 tells TermOfUseActivity
     * to load link_term.
     */
    public void onTermsOfUserClick() {
        String link = getString(R.string.link_term);
        if (!TextUtils.isEmpty(link)) {
            Intent mIntent = new Intent(getActivity(), TermOfUseActivity.class);
            mIntent.putExtra("fromAction", 1);
            startActivity(mIntent);
        }
    }

    /**
     * Same check on link_privacy; fromAction 2 sends TermOfUseActivity into its privacy branch,
     * which sets the title and loads link_privacy.
     */
    protected void onPrivacyClick() {
        String link = getString(R.string.link_privacy);
        if (!TextUtils.isEmpty(link)) {
            Intent mIntent = new Intent(getActivity(), TermOfUseActivity.class);
            mIntent.putExtra("fromAction", 2);
            startActivity(mIntent);
        }
    }
}
