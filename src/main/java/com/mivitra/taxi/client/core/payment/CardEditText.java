package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for card numbers. It works out the brand as the number is typed, shows the brand icon
 * at its end, tells the OnCardTypeChangedListener of each change, and tells the CardListener (id
 * 0) once a full valid number has been typed. Spaces are ignored.
 */
public class CardEditText extends EditText implements TextWatcher {

    /**
     * Told each time the brand of the typed number changes.
     */
    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardType mCardType = CardType.EMPTY;
    private OnCardTypeChangedListener mOnCardTypeChangedListener;
    private CardListener mFullTextListener;

    public CardEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    public void setOnCardTypeChangedListener(OnCardTypeChangedListener listener) {
        mOnCardTypeChangedListener = listener;
    }

    public void setFullTextListener(CardListener listener) {
        mFullTextListener = listener;
    }

    /**
     * The number as typed, without spaces.
     */
    public String getCardNumber() {
        return getText().toString().replace(" ", "");
    }

    /**
     * True when the number is a full number of a known brand and passes the Luhn check.
     */
    public boolean isValid() {
        return mCardType.validate(getCardNumber());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        CardType cardType = CardType.forCardNumber(getCardNumber());
        if (cardType != mCardType) {
            mCardType = cardType;
            setCompoundDrawablesWithIntrinsicBounds(0, 0, cardType.getFrontResource(), 0);
            if (mOnCardTypeChangedListener != null) {
                mOnCardTypeChangedListener.onCardTypeChanged(cardType);
            }
        }
        if (mFullTextListener != null && hasFocus() && isValid()) {
            mFullTextListener.onFullTextChange(0);
        }
    }
}
