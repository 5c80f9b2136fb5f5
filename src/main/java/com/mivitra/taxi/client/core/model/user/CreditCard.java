/*
 * Holds one saved payment method as a Serializable bean: masked number, holder, tokens, gateway
 * and billing details, plus an int type and an int action code drawn from the constants below.
 * Callers fill it through setters or the (cardMask, type) constructor. Apart from isCrossZone and
 * equals, each accessor only reads or writes its field. isCrossZone derives its answer from both
 * the flag and crossToken, and equals uses that answer to pick which token identifies the card, so
 * setting crossToken changes both at once.
 */
package com.mivitra.taxi.client.core.model.user;

import android.text.TextUtils;

import java.io.Serializable;

public class CreditCard implements Serializable {

    /**
     * Codes for the action field. Nothing here checks action against them, and a new card's action
     * is 0, the same as ACTION_ADD, until setAction is called.
     */
    public static final int ACTION_CANCEL   = -1;
    public static final int ACTION_ADD      = 0;
    public static final int ACTION_UPDATE   = 1;
    public static final int ACTION_DELETE   = 2;
    public static final int ACTION_DEFAULT  = 3;

    /**
     * Codes for the type field. setType and the constructor accept any int, not only these six.
     */
    public static final int PERSONAL        = 0;
    public static final int CORPORATE       = 1;
    public static final int CASH            = 2;
    public static final int DIRECT_BILLING  = 3;
	public static final int FLEET_CARD		= 4; //Fleet Card
	public static final int PRE_PAID		= 5; //prepaid card

    /**
     * Neither string is read inside this class.
     */
    public static final String PAYMENT_DEFAULT = "Braintree";
    public static final String   MERCURY  = "mercury";
    private boolean isDefaultCard;
    private boolean isCrossZone;
    private String _id;
    private String cardMask;
    private String cardHolder;
    private String qrcodeImageUrl;
    private String crossToken;
    private String localToken;
    private String localFleetId;
    private String privateKeys;
    private String cardType;
    private String gateway;
    private String clientId;
    private String chargeCode;
    private String expiredDate;
    private String postalCode;
    private String cvv;

    private int action;
    /**
     * New cards default to PERSONAL unless the int constructor is given another type.
     */
    private int type = PERSONAL;

    /**
     * Leaves every String null, both flags false, action 0 and type PERSONAL.
     */
    public CreditCard() {
    }

    /**
     * The type argument replaces PERSONAL, as setType would.
     */
    public CreditCard(String cardMask, int type) {
        this.cardMask = cardMask;
        this.type = type;
    }

    public boolean isDefault() {
        return isDefaultCard;
    }

    public void setDefault(boolean aDefault) {
        isDefaultCard = aDefault;
    }

    /**
     * True when the flag is set or crossToken is non-empty, so setCrossZone(false) alone does not
     * clear it. For example, flag false with crossToken "t" still gives true, while a null or ""
     * token defers to the flag.
     */
    public boolean isCrossZone() {
        return isCrossZone || !TextUtils.isEmpty(crossToken);
    }

    public void setCrossZone(boolean crossZone) {
        isCrossZone = crossZone;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    /**
     * A non-empty token here also makes isCrossZone() true and switches equals to compare
     * crossToken.
     */
    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    /**
     * localToken is the key equals compares whenever isCrossZone() is false.
     */
    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Equality depends on which token applies: localToken for local cards, crossToken for
     * cross-zone ones; a missing token equals only a missing one. hashCode is not overridden, so
     * equal cards can hash differently in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof CreditCard) {
            // The branch follows this card's isCrossZone() only; the other card's cross-zone state
            // is not consulted.
            if (!isCrossZone()) {
                return TextUtils.equals(localToken, ((CreditCard) o).getLocalToken());
            } else {
                return TextUtils.equals(crossToken, ((CreditCard) o).getCrossToken());
            }
        }
        return false;
    }
}
