package com.mivitra.taxi.client.feature.signin;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats the phone field as it is typed, in the style of the chosen country: the calling code and
 * every dialable character are fed again to libphonenumber's AsYouTypeFormatter, the field is
 * replaced with the result less the calling code, and the cursor kept after the same digit. For
 * example "5551234567" with "+1" becomes "555-123-4567" (from "+1 555-123-4567"); a number typed
 * with its own leading plus is formatted as it is. Nothing is formatted until setCountryCode has
 * been called.
 */
public class CustomPhoneNumberFormattingTextWatcher implements TextWatcher {

    private AsYouTypeFormatter mFormatter;
    private String mCountryCode;
    /**
     * Set while this watcher rewrites the field, so its own change is not formatted again.
     */
    private boolean mSelfChange;

    /**
     * Takes the calling code as shown, such as "+84", and switches to that country's formatter.
     */
    public void setCountryCode(String countryCode) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        int code = Integer.parseInt(countryCode.replace("+", "").trim());
        mFormatter = util.getAsYouTypeFormatter(util.getRegionCodeForCountryCode(code));
        mCountryCode = "+" + code;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (mSelfChange || mFormatter == null) {
            return;
        }
        int cursor = Selection.getSelectionEnd(s);
        mFormatter.clear();
        String prefix = s.length() > 0 && s.charAt(0) == '+' ? "" : mCountryCode;
        String formatted = "";
        for (int i = 0; i < prefix.length(); i++) {
            formatted = mFormatter.inputDigit(prefix.charAt(i));
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                // The last dialable character before the cursor is the one the cursor stays
                // after.
                formatted = i < cursor ? mFormatter.inputDigitAndRememberPosition(c) : mFormatter.inputDigit(c);
            }
        }
        // The calling code and the space after it are dropped again.
        int skip = prefix.length();
        if (formatted.length() > skip && formatted.charAt(skip) == ' ') {
            skip++;
        }
        formatted = formatted.substring(skip);
        mSelfChange = true;
        s.replace(0, s.length(), formatted, 0, formatted.length());
        // The filter on the field may refuse the text; the cursor only moves when it was taken.
        if (formatted.equals(s.toString())) {
            Selection.setSelection(s, Math.max(0, mFormatter.getRememberedPosition() - skip));
        }
        mSelfChange = false;
    }
}
