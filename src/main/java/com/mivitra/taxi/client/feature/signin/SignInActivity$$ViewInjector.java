/*
 * ButterKnife binder for SignInActivity: inject finds each required view in the source, stores it
 * in the matching field and attaches listeners that call the activity's handlers, and reset nulls
 * the fields. Country flag and code both open the country list, the phone field's editor action
 * goes to onEditorActionPhone, and each edit of the code field goes to onTextChangeVerifyCode.
 * Clicks use debouncing listeners, so a rapid double tap calls the handler once.
 */
package com.mivitra.taxi.client.feature.signin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class SignInActivity$$ViewInjector<T extends SignInActivity> implements ButterKnife.Injector<T>{
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the given description when the id is missing from the
        // layout, so every bound id must exist.
        view = finder.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
        target.tvCountryFlag = finder.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClickCountry();
                    }
                });
        view = finder.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
        target.tvCountryCode = finder.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClickCountry();
                    }
                });
        view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
        target.mPhoneEdit = finder.castView(view, R.id.phone, "field 'mPhoneEdit'");
        ((TextView) view).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override public boolean onEditorAction(
                            TextView p0, int p1, KeyEvent p2) {
                        // Only the action id is passed on; the handler's result tells the field
                        // whether the action was consumed.
                        return target.onEditorActionPhone(
                                p1);
                    }
                });
        view = finder.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
        target.mCodeVerify = finder.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'");
        ((TextView) view).addTextChangedListener(
                new TextWatcher() {
                    // The before and after hooks stay empty; the handler gets the whole current
                    // text, not the changed span.
                    @Override public void afterTextChanged(
                            Editable p0) {
                    }

                    @Override public void beforeTextChanged(
                            CharSequence p0, int p1, int p2, int p3) {
                    }

                    @Override public void onTextChanged(
                            CharSequence p0, int p1, int p2, int p3) {
                        target.onTextChangeVerifyCode(
                                p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.listCountryView, "field 'listCountryView'");
        target.listCountryView = finder.castView(view, R.id.listCountryView, "field 'listCountryView'");
        view = finder.findRequiredView(source, R.id.cb_tou, "field 'cbTerm'");
        target.cbTerm = finder.castView(view, R.id.cb_tou, "field 'cbTerm'");
        // Views bound only for clicks aren't kept in fields.
        view = finder.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClickTermOfUse();
                    }
                });
        view = finder.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClickPrivacy();
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_send, "method 'onClickSend'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClickSend();
                    }
                });
        // The whole checkbox row toggles cbTerm through onCheckBoxClick.
        view= finder.findRequiredView(source, R.id.llCheckbox, "method 'onCheckBoxClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onCheckBoxClick();
                    }
                });
    }
    /**
     * Drops the view references; the listeners set in inject stay on the views.
     */
    @Override public void reset(T target) {
        target.tvCountryFlag = null;
        target.tvCountryCode = null;
        target.mPhoneEdit = null;
        target.mCodeVerify = null;
        target.listCountryView = null;
        target.cbTerm = null;
    }
}
