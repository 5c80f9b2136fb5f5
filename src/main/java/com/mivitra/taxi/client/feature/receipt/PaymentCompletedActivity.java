/*
 * Shows the receipt of a completed ride and collects the rider's like or dislike and comment.
 * onCreate takes a book id from the launching intent or saved state and loads that receipt from
 * ReceiptDB, or the top receipt when no id is given. It goes home if no receipt exists, otherwise
 * it fills the summary and the hidden detail panel from that receipt. onDoneClick sends the rating
 * when the receipt is not yet rated, deletes the local receipt and logs tracking events, while
 * back and up both lead home.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONObject;

public class PaymentCompletedActivity extends PsgActivity {
	private String bookId;
	private boolean isChanged;
	public static final String RECEIPT_BOOK_ID = "bookId";
	private Receipt rate;
	@InjectView(R.id.tvPaymentMethod) TextView tvPaymentMethod;
	@InjectView(R.id.tvTotalPaid) TextView tvTotal;
	@InjectView(R.id.tvFareDetail) TextView tvFareDetail;
	@InjectView(R.id.edtComment) EditText edtComment;
	@InjectView(R.id.rgLike) RadioGroup mRadioGroup;
	@InjectView(R.id.tvPaidDetailCompleted) TextView tvPaidDetailCompleted;
	@InjectView(R.id.llRateDriver) LinearLayout llRateDriver;
	@InjectView(R.id.llPaidDetail) LinearLayout llPaidDetail;
	@InjectView(R.id.tvSubtotalAmount) TextView tvSubtotalAmount;
	@InjectView(R.id.tvTechFeeAmount) TextView tvTechFeeAmount;
	@InjectView(R.id.tvTaxAmount) TextView tvTaxAmount;
	@InjectView(R.id.tvTipAmount) TextView tvTipAmount;
	@InjectView(R.id.tvPromoAmount) TextView tvPromoAmount;
	@InjectView(R.id.tvTotal) TextView tvTotalAmount;
	@InjectView(R.id.tvBookingFee) TextView tvBookingFee;

	@Inject ActionBar mActionBar;

	/**
	 * Defaults to the like button, so a rider who never touches the radio group submits a like;
	 * the listener set in onCreate overwrites it with each newly checked id.
	 */
	private int checkedId = R.id.rbLike;
	@OnTextChanged(R.id.edtComment)
	void rateEditTextChange(CharSequence input)
	{
		// setText fires this watcher again synchronously, so isChanged marks the next call as the
		// echo of our own edit. The first call sets the flag and rewrites the text; the nested
		// call only clears it, which stops endless recursion. The cursor moves to the end because
		// setText resets the selection.
		if (!isChanged) {
			isChanged = true;
			CharSequence formatted = EmailValidator.validateSpecialCharacter(input.toString());
			edtComment.setText(formatted);
			edtComment.setSelection(formatted.length());
		} else {
			isChanged = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startServiceNotRunning();
		super.onCreate(savedInstanceState);
		// A fresh launch reads the id from the intent and, when opened from a notification, also
		// posts a ResetRequestEvent for that booking; a recreated activity takes the id saved in
		// onSaveInstanceState.
		if(savedInstanceState == null)
		{
			final Intent intent = getIntent();
            bookId = intent.getStringExtra(RECEIPT_BOOK_ID);
            boolean fromNotification = intent.getBooleanExtra("is_from_notification", false);
            if (fromNotification) {
                mBus.post(new ResetRequestEvent(bookId));
            }

		} else {
			bookId = savedInstanceState.getString(RECEIPT_BOOK_ID);
		}
		if (!TextUtils.isEmpty(bookId)) {
			rate = ReceiptDB.getInstance(this).getReceipt(bookId);
		} else {
			rate = ReceiptDB.getInstance(this).getReceiptOnTop();
		}
		// With no receipt there is nothing to show, and returning keeps the rest of onCreate from
		// dereferencing a null receipt.
		if (rate == null) {
			goToHome();
			return;
		}

        // get booking id
        bookId = rate.getBookId();
		mActionBar.setTitle(getString(R.string.status_completed));
		mActionBar.setDisplayHomeAsUpEnabled(false);
		tvTotal.setText(NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getTotal()));
		findById(R.id.llRatingDetail).setVisibility(rate.isRating() ? View.GONE : View.VISIBLE);
		String paymentMethod = rate.getPaidBy();
        // Several paidBy values share one message, for example "Fleet card" and "B2BTerminal" both
        // show the fleet card text; any value not listed gets the generic message formatted with
        // the card label.
        switch (paymentMethod) {
			case "Cash":
				tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
				break;
			case "Fleet card":
			case "External card":
			case "B2BTerminal":
				tvPaymentMethod.setText(R.string.you_get_paid_by_fleetcard);
				break;
			case "Corporate card":
				tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
				break;
			case "Personal card":
			case "Credit":
				tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
				break;
			case "Prepaid":
			case "Corporate prepaid":
				tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
				break;
			case "mDispatcher card":
				tvPaymentMethod.setText(R.string.you_get_paid_by_dispatcher_card);
				break;
			case "Direct billing":
				tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
				break;
			default:
				tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
				break;
		}

		// The fleet's tip setting picks the template: with tips it formats subtotal, tip and
		// promo, without them only subtotal and promo, each rounded in the receipt currency.
		if (FleetInfoDB.getInstance(this).isTipActive()) {
			tvFareDetail.setText(String.format(getString(R.string.fare_detail),
					NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getSubTotal()),
					NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getTip()),
					NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getPromoAmount())));
		} else {
			//no tip
			tvFareDetail.setText(String.format(getString(R.string.fare_detail_no_tip),
					NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getSubTotal()),
					NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getPromoAmount())));
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedButtonId) {
				checkedId = checkedButtonId;
			}
		});

		//init facebook
        //Facebook analytic
		schedule(new Action0() {
			@Override
			public void call() {
				FacebookSdk.sdkInitialize(PaymentCompletedActivity.this);
				AppEventsLogger.activateApp(PaymentCompletedActivity.this);
			}
		});
		setValueReceiptDetail(rate);
    }
	/**
	 * Fills the detail panel; each optional charge row (tax, tip, tech fee, booking fee) either
	 * gets its amount or is hidden when that charge is not active on this receipt.
	 */
	private void setValueReceiptDetail(Receipt receiptDetail)
	{
		String currency = receiptDetail.getCurrencyISO();
		tvSubtotalAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getSubTotal()));
		tvPromoAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getPromoAmount()));
		tvTotalAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getTotal()));
		//tax
		if (receiptDetail.isTaxActive()) {
			tvTaxAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getTax()));
		}else{
			findById(R.id.rlTax).setVisibility(View.GONE);
		}
		//tip
		if (receiptDetail.isTipActive()) {
			tvTipAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getTip()));
		}else{
			findById(R.id.rlTip).setVisibility(View.GONE);
		}
		//tech fee
		if (receiptDetail.isTechFeeActive()) {
			tvTechFeeAmount.setText(NumberUtils.roundNumber(currency, receiptDetail.getTechFee()));
		}else{
			findById(R.id.rlTechfee).setVisibility(View.GONE);
		}
		// booking fee
		if (receiptDetail.isBookingFeeActive() || "Partner".equalsIgnoreCase(receiptDetail.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receiptDetail.getBookFrom())) {
			// The booking fee row also shows for bookings from Partner or mDispatcher (matched
			// ignoring case) even when the fee flag is off, and its amount comes from the partner
			// commission.
			tvBookingFee.setText(NumberUtils.roundNumber(currency, receiptDetail.getPartnerCommission()));
		} else {
			findById(R.id.rlBookingFee).setVisibility(View.GONE);
		}
		// Cross zone
		if (!currency.equals(receiptDetail.getCurrencyISOCharged())) {
			// Cross zone: the charged currency differs from the receipt currency, so this line
			// shows the charged total rounded in the charged currency, with both colour arguments
			// of the template set to black.
			String totalPaid = NumberUtils.roundNumber(receiptDetail.getCurrencyISOCharged(), receiptDetail.getTotalCharged());
			String paidDetail = String.format(getString(R.string.paid_cross_zone), "#000000", receiptDetail.getCurrencyISOCharged(),  "#000000", totalPaid);
			tvPaidDetailCompleted.setText(Html.fromHtml(paidDetail));
		} else {
			tvPaidDetailCompleted.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the id of the receipt actually shown, since onCreate replaced bookId with the
		// loaded receipt's id, so a receipt picked as the top one is reloaded by id after
		// recreation.
		outState.putString(RECEIPT_BOOK_ID, bookId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cancels the notification posted under this booking's id. A null or non-numeric bookId
		// makes parseInt throw, which the catch only prints so the screen still starts.
		try{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel("direct_tag", Integer.parseInt(bookId));
			Log.d(TAG + " notification cancel", bookId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.payment_completed_activity;
	}

	@OnClick(R.id.btnNoThanksPayment)
	protected void onDoneClick()
	{
		// Already-rated receipts skip the rating request; otherwise a dislike with an empty
		// comment is refused with a toast, returning before anything is deleted.
		if (!rate.isRating()) {
			if (checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
				Messages.showToast(this, R.string.error_input_feed_back,true);
				return;
			}
			// Sends the booking id, whether like is the checked button, and the comment text as a
			// rating request over the socket.
			JSONObject likeJSON = ServiceUtils.getJSONLike(bookId, checkedId == R.id.rbLike, edtComment.getText().toString());
			RequestEvent request = new RequestEvent(likeJSON, "rating", this);
			callSocket(request);
		}
		ReceiptDB.getInstance(this).delete(bookId);
		String cid = "pearson_p";
		String cname = "pearson";
		String destinationType = "android";
		String mobileServiceType = "Android - Complete ride";

		// The tracking calls share one try block, so an exception is printed and the navigation
		// below still runs; a Firebase failure also skips the later AdWords and Facebook calls.
		try{
			//Firebase tracking
			Bundle params = new Bundle();
			params.putString("item_id", cid);
			params.putString("item_name", cname);
			params.putString("group_id", destinationType);
			params.putString("content_type", mobileServiceType);
			mFirebaseAnalytics.logEvent("select_content", params);

			//AdWords tracking
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
					"923055000", "7JEnCO-Q9GcQmOeSuAM", "0.00", true);

			//Facebook tracking
			AppEventsLogger.newLogger(this).logEvent(mobileServiceType);
		}catch (Exception e){
			e.printStackTrace();
		}

		startActivity(PaymentCompletedActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up button is handled here; every other item is passed to the superclass, whose
		// answer is returned.
		boolean result = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			goToHome();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	private void goToHome ()
	{
		// Starts the main activity with the FragmentEvent as the "event" extra, clearing
		// activities above it when it is already in the task, and finishes this screen so it is
		// not returned to.
		FragmentEvent goToHome = new FragmentEvent(2);
		Intent intent= new Intent(this, QUpMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("event", goToHome);
		startActivity(intent);
		this.finish();
	}
	@Override
	public void onBackPressed()
	{
		goToHome();
	}
	/**
	 * Swaps the rating panel for the payment detail panel; onCloseClick below swaps them back.
	 */
	@OnClick(R.id.imvShowDetail)
	void onShowClick() {
		llRateDriver.setVisibility(View.GONE);
		llPaidDetail.setVisibility(View.VISIBLE);
	}
	@OnClick(R.id.btn_close)
	void onCloseClick() {
		llRateDriver.setVisibility(View.VISIBLE);
		llPaidDetail.setVisibility(View.GONE);
	}
}
