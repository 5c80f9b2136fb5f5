package com.mivitra.taxi.client.core.payment;

import com.mivitra.taxi.R;

import java.util.regex.Pattern;

/**
 * Card brands told apart by the leading digits of the number, each with its icon, the length of
 * its numbers and of its security code. UNKNOWN is any other number and EMPTY no number at all;
 * neither has an icon or is ever valid.
 */
public enum CardType {

    VISA("^4\\d*", R.drawable.bt_visa, 16, 3),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)\\d*", R.drawable.bt_mastercard, 16, 3),
    AMEX("^3[47]\\d*", R.drawable.bt_amex, 15, 4),
    DISCOVER("^(6011|65|64[4-9]|622)\\d*", R.drawable.bt_discover, 16, 3),
    JCB("^35\\d*", R.drawable.bt_jcb, 16, 3),
    DINERS("^(36|38|30[0-5])\\d*", R.drawable.bt_diners, 14, 3),
    UNKNOWN("\\d+", 0, 16, 3),
    EMPTY("^$", 0, 16, 3);

    private final Pattern mPattern;
    private final int mFrontResource;
    private final int mCardLength;
    private final int mSecurityCodeLength;

    CardType(String regex, int frontResource, int cardLength, int securityCodeLength) {
        mPattern = Pattern.compile(regex);
        mFrontResource = frontResource;
        mCardLength = cardLength;
        mSecurityCodeLength = securityCodeLength;
    }

    /**
     * The brand of a card number given as digits only; the first match in the order above wins,
     * so anything else, digits or not, is UNKNOWN.
     */
    public static CardType forCardNumber(String cardNumber) {
        for (CardType cardType : values()) {
            if (cardType.mPattern.matcher(cardNumber).matches()) {
                return cardType;
            }
        }
        return UNKNOWN;
    }

    /**
     * The brand icon, or 0 for UNKNOWN and EMPTY.
     */
    public int getFrontResource() {
        return mFrontResource;
    }

    public int getCardLength() {
        return mCardLength;
    }

    public int getSecurityCodeLength() {
        return mSecurityCodeLength;
    }

    /**
     * True for a number of this brand with its full length and a correct Luhn check digit.
     */
    public boolean validate(String cardNumber) {
        if (this == UNKNOWN || this == EMPTY || !mPattern.matcher(cardNumber).matches()
                || cardNumber.length() != mCardLength) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < mCardLength; i++) {
            int digit = cardNumber.charAt(mCardLength - 1 - i) - '0';
            // every second digit from the right is doubled, and 9 taken off above 9
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
