/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to EditText, so the
 * field can be built in code or inflated from XML with a default style.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for the card holder's name
 */

public class CardHolderEditText extends EditText {

    public CardHolderEditText(Context context) {
        super(context);
    }

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
