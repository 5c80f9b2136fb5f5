/*
 * Lets the user add a new payment card or edit an existing one, collecting holder, number, expiry,
 * CVV and postal code and sending them over the app socket. onCreate fills the fields when a
 * "card" extra is present and keeps its localToken, which later decides whether onSubmitClick
 * sends "createCreditToken" or "updateCreditToken". Replies come back through onSocketResponse:
 * "isShowZipCode" sets the postal field's visibility and isShowZip, which onSubmitClick reads when
 * deciding whether an empty postal code is rejected. Card replies go to onAddCardResponse, which
 * stores the card locally, posts it on the event bus and closes the screen.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CardListener;
import com.mivitra.taxi.client.core.payment.CardType;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.ErrorCode;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;

import io.card.payment.CardIOActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CardEditActivity extends PsgActivity implements CardListener, CardEditText.OnCardTypeChangedListener {

    /**
     * Injected by CardEditActivity$$InjectAdapter and used only to title the screen for add or
     * edit mode.
     */
    @Inject ActionBar actionBar;

    /**
     * Bound by CardEditActivity$$ViewInjector; initListener dereferences these right after
     * super.onCreate, so they must already be bound by then.
     */
    @InjectView(R.id.edtCardHolder) CardHolderEditText mHolderEt;
    @InjectView(R.id.edtCardNumber) CardEditText mCardEt;
    @InjectView(R.id.edtExpDate) MonthYearEditText mMonthYearEt;
    @InjectView(R.id.edtCVV) CvvEditText mCvvEt;
    @InjectView(R.id.edtPostalCode) EditText mZipEt;

    /**
     * Request code for the card.io scan; onActivityResult reads the scan result only for this
     * code.
     */
    public static final int SCAN_CARD = 100;
    /**
     * Set only from an incoming card's token; when non-empty, submission becomes an update and the
     * token is sent as "localToken".
     */
    private String localToken; // if not empty => edit
    /**
     * Starts true, so the postal code is required until the server reply or cross-zone mode turns
     * it off.
     */
    private boolean isShowZip = true;
    /**
     * Read from the intent, sent as "isCrossZone" with every submission and set on newly added
     * cards.
     */
    private boolean isCrossZone;

    /**
     * Adds no "card" extra, so the screen opens in add mode; a caller that wants edit mode must
     * also put a Serializable "card" extra.
     */
    public static Intent getIntent(final Context context, boolean isCrossZone) {
        Intent intent = new Intent(context, CardEditActivity.class);
        intent.putExtra("isCrossZone", isCrossZone);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_edit_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener();
        Intent intent = getIntent();
        if (intent != null) {
            CreditCard card = (CreditCard)intent.getSerializableExtra("card");
            isCrossZone = intent.getBooleanExtra("isCrossZone", false);
            // A card extra means edit mode: the fields are prefilled and its localToken is kept
            // for the update request.
            if (card != null) {
                // edit card
                mHolderEt.setText(card.getCardHolder());
                mCardEt.setText(card.getCardMask());
                mMonthYearEt.setText(card.getExpiredDate());
                mCvvEt.setText(card.getCvv());
                mZipEt.setText(card.getPostalCode());
                localToken = card.getLocalToken();
                mHolderEt.requestFocus();
                actionBar.setTitle(getString(R.string.edit_credit));
            } else
                actionBar.setTitle(getString(R.string.add_credit));
        }
        if ("examplefleet".endsWith("paxplus")
                && DeviceDB.getInstance(this).getFleetId().toLowerCase().startsWith("demo")) {
            View tvForDemo = findViewById(R.id.tvForDemo);
            tvForDemo.setVisibility(View.VISIBLE);
        }
        // Cross-zone cards never ask the server and always hide the postal field; otherwise the
        // field stays visible and required until the "isShowZipCode" reply arrives.
        if (!isCrossZone) {
            callSocket(new RequestEvent("isShowZipCode", this));
        } else {
            isShowZip = false;
            mZipEt.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity for card-type changes and for full-field events, which
     * onFullTextChange turns into focus moves.
     */
    private void initListener() {
        mCardEt.setOnCardTypeChangedListener(this);
        mCardEt.setFullTextListener(this);
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home posts a CreditCard with action -1 so subscribers learn the screen closed without a
     * card; Done runs the same path as onSubmitClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                CreditCard creditCard = new CreditCard();
                creditCard.setAction(CreditCard.ACTION_CANCEL);
                mBus.post(creditCard);
                finish();
                break;
            case R.id.actionDone:
                onSubmitClick();
                break;
            default:
               result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Unlike Home, Back closes the screen without posting anything on the bus.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick({R.id.btn_scan_card, R.id.btnScanCard})
    public void onScanCardClick() {
        // Asks card.io only for the number: expiry, CVV and postal code are not requested, and
        // manual entry inside the scanner stays allowed.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        startActivityForResult(scanIntent, SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CARD:
                // A cancelled scan comes back without the result extra, leaving the number field
                // unchanged; only the card number is copied.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    io.card.payment.CreditCard scanResult = (io.card.payment.CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    mCardEt.setText(scanResult.cardNumber);
                }
                break;
        }
    }

    /**
     * Validates the form and sends it. Checks run in field order and stop at the first failure,
     * showing a toast and focusing that field, so at most one error appears per tap.
     */
    public void onSubmitClick() {
        try {
            String cardHolder = mHolderEt.getText().toString();
            String expiredDate = mMonthYearEt.getExpDate();
            String cvv = mCvvEt.getText().toString();
            String postalCode = mZipEt.getText().toString();
            String userId = UserInfoDB.getInstance(this).getUserId();
            String cardNumber = mCardEt.getCardNumber();
            String gateWay;

            // The gateway comes from the fleet's "credit" payment method, falling back to
            // "Braintree" when the fleet has none.
            PaymentMethod paymentMethod = FleetInfoDB.getInstance(this).getPaymentMethods("credit");
            if (paymentMethod != null) {
                gateWay = paymentMethod.getGateway();
            } else {
                gateWay = "Braintree";
            }

            // For the "mercury" gateway every local check is skipped and the fields are sent as
            // typed, even when empty.
            if (!gateWay.equals("mercury")) {
                if (TextUtils.isEmpty(cardHolder)) {
                    Messages.showToast(this, R.string.error_input_cardholder, false);
                    mHolderEt.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(cardNumber)) {
                    Messages.showToast(this, R.string.error_input_card_number, false);
                    mCardEt.requestFocus();
                    return;
                }
                if (!mCardEt.isValid()) {
                    Messages.showToast(this, R.string.error_card_number_invalid, false);
                    mCardEt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(expiredDate)) {
                    Messages.showToast(this, R.string.error_input_exp_date, false);
                    mMonthYearEt.requestFocus();
                    return;
                }

                // The expiry must contain a slash and also pass the field's own validity check.
                if (!mMonthYearEt.getExpDate().contains("/") || !mMonthYearEt.isValid()) {
                    Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
                    mMonthYearEt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(cvv)) {
                    Messages.showToast(this, R.string.error_input_security_code, false);
                    mCvvEt.requestFocus();
                    return;
                }

                if (!mCvvEt.isValid()) {
                    Messages.showToast(this, R.string.cvv_invalid, false);
                    mCvvEt.requestFocus();
                    return;
                }

                // An empty postal code is rejected only while isShowZip is true, so hidden fields
                // never block submission.
                if (TextUtils.isEmpty(postalCode) && isShowZip) {
                    Messages.showToast(this, R.string.postal_code_input_error, false);
                    mZipEt.requestFocus();
                    return;
                }
            }
            // The progress indicator shown here is closed by Messages.closeMessage when
            // onAddCardResponse runs.
            Messages.showProgress(this);
            JSONObject jData = ServiceUtils.getJSONEdtCard(UserInfoDB.getInstance(this).getFleetId(), userId, cardNumber, expiredDate, cardHolder, postalCode, cvv, gateWay);
            jData.put("isCrossZone", isCrossZone);
            // An empty or null token creates a new card; otherwise the request updates the card
            // with that token.
            if (TextUtils.isEmpty(localToken))
                callSocket(new RequestEvent(jData, "createCreditToken", this));
            else {
                jData.put("localToken", localToken);
                callSocket(new RequestEvent(jData, "updateCreditToken", this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String action, final Object args) {
        switch (action) {
            case "createCreditToken":
            case "updateCreditToken":
                onAddCardResponse((JSONObject) args);
                break;
            case "isShowZipCode":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is cast to Boolean: true shows the postal field and makes it
                        // required, false hides it and drops the requirement.
                        if ((Boolean) args) {
                            isShowZip = true;
                            mZipEt.setVisibility(View.VISIBLE);
                        } else {
                            isShowZip = false;
                            mZipEt.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * On 200, "response" is parsed into a CreditCard. In edit mode the stored card is updated and
     * action 1 is set; in add mode addCreditCard reports whether the card became default. The card
     * is then posted on the bus and the screen closes; every other code shows a message and keeps
     * the screen open.
     */
    private void onAddCardResponse(final JSONObject args) {
        try {
            Messages.closeMessage();
            int returnCode = args.getInt("returnCode");
            switch (returnCode) {
                case 200:
                    Gson gson = new Gson();
                    CreditCard creditCard = gson.fromJson(args.getJSONObject("response").toString(), CreditCard.class);
                    if (!TextUtils.isEmpty(localToken)) {
                        // edit card
                        UserInfoDB.getInstance(this).editCreditCard(creditCard);
                        creditCard.setAction(CreditCard.ACTION_UPDATE);
                    } else {
                        creditCard.setCrossZone(isCrossZone);
                        // add credit card
                        boolean isDefault = UserInfoDB.getInstance(this).addCreditCard(creditCard);
                        creditCard.setDefault(isDefault);
                        creditCard.setAction(CreditCard.ACTION_ADD);
                        if (isDefault) {
                            // Action 3 replaces the 0 set just above, and the server is also asked
                            // to mark this card as default.
                            creditCard.setAction(CreditCard.ACTION_DEFAULT);
                            callSocketSetDefaultCard(creditCard);
                        }
                    }
                    mBus.post(creditCard);
                    finish();
                    break;
                case 421:
                    Messages.showToast(this, R.string.error_card_number_invalid, false);
                    break;
                case 422:
                    Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
                    break;
                case 429:
                    Messages.showToast(this, R.string.error_postal_code_invalid, false);
                    break;
                case 430:
                    Messages.showToast(this, R.string.AVS_not_match, false);
                    break;
                case 431:
                    Messages.showToast(this, R.string.AVS_not_verified, false);
                    break;
                case 432:
                    Messages.showToast(this, R.string.cvv_invalid, false);
                    break;
                case 433:
                    Messages.showToast(this, R.string.cvv_not_match, false);
                    break;
                case 434:
                    Messages.showToast(this, R.string.cvv_not_veri, false);
                    break;
                case 435:
                    Messages.showToast(this, R.string.cvv_not_participate, false);
                    break;
                case 436:
                    Messages.showMessage(this, R.string.card_error_436);
                    break;
                // The 452 message includes the user's full phone number from UserInfoDB.
                case 452:
                    String phone = UserInfoDB.getInstance(this).getFullPhone();
                    Messages.showMessage(this, getString(R.string.card_error_452, phone));
                    break;
                case 448:
                    Messages.showMessage(this, R.string.card_error_448);
                    break;
                case 437:
                    Messages.showToast(this, R.string.error_process, false);
                    break;
                // Codes not listed above are mapped to a message by ErrorCode.getErrorAddCard.
                default:
                    Messages.showToast(this, ErrorCode.getErrorAddCard(returnCode), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the returned card has no id; otherwise sends "setCardDefault" with
     * "cardId" and event mode 2.
     */
    private void callSocketSetDefaultCard(CreditCard creditCard) {
        if (!TextUtils.isEmpty(creditCard.getId())) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("cardId", creditCard.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent event = new RequestEvent(jData, "setCardDefault", this);
            event.setMode(RequestEvent.WITH_OUT_ERROR);
            callSocket(event);
        }
    }

    /**
     * Moves focus forward when a field is complete: id 0 goes to the expiry field, 1 to CVV, and
     * any other id to the postal code.
     */
    @Override
    public void onFullTextChange(int id) {
        if (id == 0)
            mMonthYearEt.requestFocus();
        else if (id == 1)
            mCvvEt.requestFocus();
        else
            mZipEt.requestFocus();
    }

    /**
     * Hands the detected card type to the CVV field so it stays in step with the card number.
     */
    @Override
    public void onCardTypeChanged(CardType cardType) {
        mCvvEt.setCardType(cardType);
    }
}
