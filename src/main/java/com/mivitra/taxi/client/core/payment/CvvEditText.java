package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for the card security code. Its length follows the card brand given by setCardType
 * (4 digits for American Express, 3 otherwise), and the CardListener (id 2) is told once that many
 * digits have been typed.
 */
public class CvvEditText extends EditText implements TextWatcher {

    private CardType mCardType = CardType.EMPTY;
    private CardListener mFullTextListener;

    public CvvEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener listener) {
        mFullTextListener = listener;
    }

    /**
     * Limits typing to the brand's code length; text already there is kept.
     */
    public void setCardType(CardType cardType) {
        mCardType = cardType;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getSecurityCodeLength())});
    }

    /**
     * True when the code is all digits and as long as the brand asks for.
     */
    public boolean isValid() {
        String cvv = getText().toString();
        return cvv.length() == mCardType.getSecurityCodeLength() && TextUtils.isDigitsOnly(cvv);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFullTextListener != null && hasFocus() && isValid()) {
            mFullTextListener.onFullTextChange(2);
        }
    }
}
