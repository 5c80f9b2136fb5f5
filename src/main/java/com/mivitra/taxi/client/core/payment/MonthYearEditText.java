package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

/**
 * EditText for the card expiry date as MM/YY (MM/YYYY is accepted too). While typing, the slash
 * is added after the month and a month digit above 1 gets a leading 0, so "4" becomes "04/". The
 * CardListener (id 1) is told once a valid MM/YY has been typed.
 */
public class MonthYearEditText extends EditText implements TextWatcher {

    private CardListener mFullTextListener;
    /**
     * True while the last change removed text, so the slash is not added back over a deletion.
     */
    private boolean mDeleting;

    public MonthYearEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener listener) {
        mFullTextListener = listener;
    }

    /**
     * The date as shown, e.g. "04/27".
     */
    public String getExpDate() {
        return getText().toString();
    }

    /**
     * True for a month 01 to 12 and a two or four digit year, not before the current month.
     */
    public boolean isValid() {
        String date = getExpDate();
        if (!date.matches("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})")) {
            return false;
        }
        int month = Integer.parseInt(date.substring(0, 2));
        int year = Integer.parseInt(date.substring(3));
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mDeleting = after < count;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mDeleting) {
            return;
        }
        String text = s.toString();
        if (text.length() == 1 && text.charAt(0) > '1' && Character.isDigit(text.charAt(0))) {
            // each replace runs this watcher again, which then adds the slash
            s.insert(0, "0");
        } else if (text.length() == 2 && !text.contains("/")) {
            s.append("/");
        } else if (text.length() == 3 && !text.contains("/")) {
            // the slash was deleted and a year digit typed after the month
            s.insert(2, "/");
        } else if (text.length() == 5 && mFullTextListener != null && hasFocus() && isValid()) {
            mFullTextListener.onFullTextChange(1);
        }
    }
}
