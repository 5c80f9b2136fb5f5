package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity will load information about a finished trip ride
 */
public class ReceiptDetailActivity extends PsgActivity {

    @Inject
    ActionBar mActionBar;
    Receipt mReceipt;

    @InjectView(R.id.tvPaidDetail)
    TextView tvPaidDetail;
    @InjectView(R.id.ivScrollReceipt)
    ImageView ivScrollReceipt;

    private String emailSent;
    private boolean isSlidedInfo = false;

    /**
     * Initializing various resources of an activity
     *
     * @param savedInstanceState saved state of the activity, if any
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever it starts is in place before the base
        // activity's setup and injection run.
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // The "receipt" extra is required: every later step reads mReceipt without a null check,
        // so an intent without it fails here in onCreate.
        mReceipt = (Receipt) getIntent().getSerializableExtra("receipt");

        // Only a launch from a notification posts the reset, and it goes out before the receipt is
        // drawn so listeners see the booking id first.
        if (getIntent().getBooleanExtra("is_from_notification", false)) {
            mBus.post(new ResetRequestEvent(mReceipt.getBookId()));
        }
        mActionBar.setTitle(getString(R.string.bookId)+":"+mReceipt.getBookId());
        initReceiptInfo(mReceipt);

        // Posted after the receipt views are filled, so a failure while filling them means no
        // FinishEvent is sent for this booking.
        mBus.post(new FinishEvent(mReceipt.getBookId()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the booking id parsed as an int, so a non-numeric or
            // out-of-range id throws here; the catch below keeps onResume from failing and the
            // notification simply stays.
            notificationManager.cancel("direct_tag", Integer.parseInt(mReceipt.getBookId()));
            Log.d(TAG + " notification cancel", mReceipt.getBookId());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @return Id of layout used for activity
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_detail_activity;
    }


    @OnClick({R.id.ivScrollReceipt, R.id.llContainScr})
    protected void onScroll()
    {
        // The current isSlidedInfo is passed before it is flipped, so the animation acts on the
        // state before this click.
        AnimationUtils.scrollView(findViewById(R.id.llScrollReceipt), findViewById(R.id.llContainScr), ivScrollReceipt, isSlidedInfo);
        // Each click toggles the flag, so the icon and animation stay in step only while every
        // toggle goes through this method.
        isSlidedInfo = getImageScroll();
    }

    /**
     * Sets the arrow icon from the current state and returns the opposite state; it does not
     * change the field itself.
     */
    private boolean getImageScroll() {
        if (isSlidedInfo) {
            ivScrollReceipt.setBackgroundResource(R.drawable.up_scr);
        } else {
            ivScrollReceipt.setBackgroundResource(R.drawable.down_scr);
        }
        return !isSlidedInfo;

    }

    /**
     * Action for each option item in the menu
     *
     * @param item is option that selects certain menu option
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // With no calling activity the screen was not opened for a result, for example
                // from a notification, so the main screen is started first to leave the user
                // somewhere to go back to.
                if(getCallingActivity() == null) {
                    startActivity(QUpMainActivity.class);
                }
                finish();
                break;
            case R.id.action_email:
                onEmailClick();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //Get email from text box. Then check if it is a valid email address. If it is a valid one, send the
    //receipt to it, otherwise warn the user to correct it
    private void onEmailClick() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_send_email,
                null, false);
        final EditText edtEmailTo = (EditText) dialogView.findViewById(R.id.edtEmailTo);
        String emailDefault = UserInfoDB.getInstance(this).getEmail();
        if (!TextUtils.isEmpty(emailDefault)) {
            edtEmailTo.setText(emailDefault);
            edtEmailTo.setSelection(emailDefault.length());
        }
        Messages.showMessageConfirm(this, dialogView, R.string.cancel, R.string.send,
                new Messages.Listener() {
                    @Override
                    public void onClick() {
                        // Kept in a field so the success toast can name the address after the
                        // reply comes back.
                        emailSent = edtEmailTo.getText().toString().trim();
                        if (EmailValidator.validate(emailSent)) {
                            // The progress indicator is closed in onSocketResponse.
                            Messages.showProgress(ReceiptDetailActivity.this);
                            JSONObject json = ServiceUtils.getJSONSendReceipt(emailSent, mReceipt.getBookId());
                            callSocket(new RequestEvent(json, "sendMailApp", ReceiptDetailActivity.this));
                        } else {
                            Messages.showToast(ReceiptDetailActivity.this, R.string.invalidate_email, false);
                        }
                    }
                });

    }

    @Override
    public void onBackPressed() {
        if(getCallingActivity() == null) {
            startActivity(QUpMainActivity.class);
        }
        finish();
    }

    /**
     * Set listen when user clicks on status
     */
    @OnClick(R.id.llStatusRD)
    void onStatusClick() {

    }

    /**
     * Initialize information about a trip in the text box
     *
     * @param receipt is for a finished trip
     */
    private void initReceiptInfo(Receipt receipt) {
        // Every amount on the screen is formatted in the trip currency; only the cross-currency
        // line below uses the charged currency.
        String currency = receipt.getCurrencyISO();

        ((TextView) findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
        ((TextView) findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
        ((TextView) findById(R.id.tvDriverID)).setText(receipt.getNameAndPlatNumber());
        ((TextView) findById(R.id.tvStatus)).setText(receipt.getPaidByString());
        //ride fare, promotion, total and subtotal amount of a trip
        ((TextView) findById(R.id.tvFareRC)).setText(NumberUtils.roundNumber(currency, receipt.getFare()));
        ((TextView) findById(R.id.tvPromotion)).setText(NumberUtils.roundNumber(currency, receipt.getPromoAmount()));
        ((TextView) findById(R.id.tvTotalRC)).setText(NumberUtils.roundNumber(currency, receipt.getTotal()));
        ((TextView) findById(R.id.tvSubtotal)).setText(NumberUtils.roundNumber(currency, receipt.getSubTotal()));


        //if TechFee is active, therefore this value is available for displaying
        if (receipt.isTechFeeActive()) {
            ((TextView) findById(R.id.tvTechFee)).setText(NumberUtils.roundNumber(currency, receipt.getTechFee()));
        } else findById(R.id.rlTF).setVisibility(View.GONE);

        //if isMinimum = 1, therefore it will display on the screen
        if (receipt.getIsMinimum() == 1)
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        else
            findById(R.id.tvMinimum).setVisibility(View.GONE);

        //if BookingFee is active, therefore this value will display to the screen
        if(receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
            ((TextView) findById(R.id.tvBookingFee)).setText(NumberUtils.roundNumber(currency, receipt.getPartnerCommission()));
        } else
            findById(R.id.rlBookingFee).setVisibility(View.GONE);

        //if isTaxActive is active, therefore this value will display to the screen
        if (receipt.isTaxActive()) {
            ((TextView) findById(R.id.tvTax)).setText(NumberUtils.roundNumber(currency, receipt.getTax()));
        } else findById(R.id.rlTax).setVisibility(View.GONE);

        //display tip
        if(receipt.isTipActive()) {
            ((TextView) findById(R.id.tvTip)).setText(NumberUtils.roundNumber(currency, receipt.getTip()));
        } else
            findById(R.id.llTip2).setVisibility(View.GONE);

        //show the charged amount when it was charged in another currency
        if(!receipt.getCurrencyISO().equals(receipt.getCurrencyISOCharged())) {
            // Shown only when the charged currency differs from the trip currency, formatted in
            // the charged currency.
            String totalCharged = NumberUtils.roundNumber(receipt.getCurrencyISOCharged(), receipt.getTotalCharged());
            // The format string takes a colour, a currency code, a colour and an amount, in that
            // order, and the result is rendered as HTML.
            tvPaidDetail.setText(Html.fromHtml(String.format(getString(R.string.paid_cross_zone), "#ffffff", receipt.getCurrencyISOCharged(), "#ffffff", totalCharged)));
        } else {
            // Hidden when both currencies match, because the total above already shows the amount
            // paid.
            tvPaidDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the fare breakdown of the trip by dialog
     */
    @OnClick(R.id.llSubtotal)
    void onSubTotalClick() {

        // A new dialog view is built on each click, so every row starts visible and only the
        // inactive ones are hidden below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        builder.setView(dialogView);

        String currency = mReceipt.getCurrencyISO();

        //Minimum of a ride, will be display to the screen
        if (mReceipt.getIsMinimum() == 1) {
            dialogView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }
        //finds view and sets text for each item corresponding to its value in the receipt
        ((TextView) dialogView.findViewById(R.id.tvBasicFare)).setText(NumberUtils.roundNumber(currency, mReceipt.getFare()));

        ((TextView) dialogView.findViewById(R.id.tvSubTotal)).setText(NumberUtils.roundNumber(currency, mReceipt.getSubTotal()));


        if(mReceipt.isAirportActive()) {
            ((TextView) dialogView.findViewById(R.id.tvAirportSurchg)).setText(NumberUtils.roundNumber(currency, mReceipt.getAirportSurcharge()));
        } else {
            // Each inactive fee hides its row and the divider next to it, so no empty line or
            // doubled separator is left.
            dialogView.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv2).setVisibility(View.GONE);
        }

        if(mReceipt.isHeavyTrafficActive()) {
            ((TextView) dialogView.findViewById(R.id.tvSurchg)).setText(NumberUtils.roundNumber(currency, mReceipt.getHeavyTraffic() ));
        } else {
            dialogView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv4).setVisibility(View.GONE);
        }


        //other fees will be displayed, if active
        if(mReceipt.isOtherFeeActive()) {
            ((TextView) dialogView.findViewById(R.id.tvOtherFee)).setText(NumberUtils.roundNumber(currency, mReceipt.getOtherFees() ));
        } else {
            dialogView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv5).setVisibility(View.GONE);
        }

        if(mReceipt.isRushHourActive()) {
            ((TextView) dialogView.findViewById(R.id.tvRushHour)).setText(NumberUtils.roundNumber(currency, mReceipt.getRushHour()));
        } else {
            dialogView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv3).setVisibility(View.GONE);
        }

        if(mReceipt.isMeetDriverActive()) {
            ((TextView) dialogView.findViewById(R.id.tvMeetDriverFee)).setText(NumberUtils.roundNumber(currency, mReceipt.getMeetDriverFee()));
        } else {
            dialogView.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv7).setVisibility(View.GONE);
        }
        //isTollFeeActive is active, therefore this value will display to the screen
        if(mReceipt.isTollFeeActive()) {
            ((TextView) dialogView.findViewById(R.id.tvTollFEe)).setText(NumberUtils.roundNumber(currency, mReceipt.getTollFee()));
        } else {
            dialogView.findViewById(R.id.llTollFee).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vv8).setVisibility(View.GONE);
        }
        //adds a close button that dismisses the dialog
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Action for some predefined event
     *
     * @param event is an event that has occured or have been called
     * @param data also information in an object that contains in an event
     */
    @Override
    public void onSocketResponse(String event, Object data) {
        // Only the "sendMailApp" reply is handled; other events are ignored.
        switch (event) {
            case "sendMailApp":
                // Closes the progress indicator opened when Send was tapped, before the reply is
                // parsed, so it also closes if parsing fails.
                Messages.closeMessage();
                JSONObject jsonObj = (JSONObject) data;
                try {
                    String returnCode = jsonObj.getString("returnCode");
                    // Only the string "200" counts as success; any other code shows the error
                    // toast, and a reply without returnCode shows no toast at all.
                    if ("200".equals(returnCode)) {
                        Messages.showToast(this, String.format(getString(R.string.send_receipt_ok), emailSent), true);
                    } else {
                        Messages.showToast(this, R.string.send_receipt_error, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
