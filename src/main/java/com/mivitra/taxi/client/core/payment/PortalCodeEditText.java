/*
 * A subclass of EditText that only forwards the three standard view constructors to its parent and
 * adds no behavior, which lets it be inflated from XML layouts.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for portal codes
 */

public class PortalCodeEditText extends EditText {

    public PortalCodeEditText(Context context) {
        super(context);
    }

    public PortalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortalCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
