/*
 * Binds the receipt screen's views and handlers onto a PaymentCompletedActivity. inject looks up
 * each view by id in the source and casts it into the matching field. It also attaches a text
 * watcher and three click listeners that call back into the activity, while reset nulls the bound
 * fields again. The activity's fields and handler methods must keep the names and types used here
 * and stay reachable from this class, because it writes and calls them directly.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class PaymentCompletedActivity$$ViewInjector<T extends PaymentCompletedActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup here is required, so a layout lacking any of these ids makes injection fail, and
   * the quoted string names the field or method in the error. The single view variable is reused
   * for each id in turn.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) { 
    View view;
    view = finder.findRequiredView(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
    target.tvPaymentMethod = finder.castView(view, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
    view = finder.findRequiredView(source, R.id.tvTotalPaid, "field 'tvTotal'");
    target.tvTotal = finder.castView(view, R.id.tvTotalPaid, "field 'tvTotal'");
    view = finder.findRequiredView(source, R.id.tvFareDetail, "field 'tvFareDetail'");
    target.tvFareDetail = finder.castView(view, R.id.tvFareDetail, "field 'tvFareDetail'");
    // The description names both a field and a handler because this one view feeds both the
    // edtComment field and the text watcher added below.
    view = finder.findRequiredView(source, R.id.edtComment, "field 'edtComment' and method 'rateEditTextChange'");
    target.edtComment = finder.castView(view, R.id.edtComment, "field 'edtComment'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Only onTextChanged is forwarded; the before and after callbacks stay empty. The activity
      // therefore receives the new text after every change, including changes it makes to the
      // field itself.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.rateEditTextChange(s);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.rgLike, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.rgLike, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.tvPaidDetailCompleted, "field 'tvPaidDetailCompleted'");
    target.tvPaidDetailCompleted = finder.castView(view, R.id.tvPaidDetailCompleted, "field 'tvPaidDetailCompleted'");
    view = finder.findRequiredView(source, R.id.llRateDriver, "field 'llRateDriver'");
    target.llRateDriver = finder.castView(view, R.id.llRateDriver, "field 'llRateDriver'");
    view = finder.findRequiredView(source, R.id.llPaidDetail, "field 'llPaidDetail'");
    target.llPaidDetail = finder.castView(view, R.id.llPaidDetail, "field 'llPaidDetail'");
    view = finder.findRequiredView(source, R.id.tvSubtotalAmount, "field 'tvSubtotalAmount'");
    target.tvSubtotalAmount = finder.castView(view, R.id.tvSubtotalAmount, "field 'tvSubtotalAmount'");
    view = finder.findRequiredView(source, R.id.tvTechFeeAmount, "field 'tvTechFeeAmount'");
    target.tvTechFeeAmount = finder.castView(view, R.id.tvTechFeeAmount, "field 'tvTechFeeAmount'");
    view = finder.findRequiredView(source, R.id.tvTaxAmount, "field 'tvTaxAmount'");
    target.tvTaxAmount = finder.castView(view, R.id.tvTaxAmount, "field 'tvTaxAmount'");
    view = finder.findRequiredView(source, R.id.tvTipAmount, "field 'tvTipAmount'");
    target.tvTipAmount = finder.castView(view, R.id.tvTipAmount, "field 'tvTipAmount'");
    view = finder.findRequiredView(source, R.id.tvPromoAmount, "field 'tvPromoAmount'");
    target.tvPromoAmount = finder.castView(view, R.id.tvPromoAmount, "field 'tvPromoAmount'");
    // Field names and ids do not line up one to one: tvTotal was bound to tvTotalPaid above, while
    // tvTotalAmount takes the view whose id is tvTotal.
    view = finder.findRequiredView(source, R.id.tvTotal, "field 'tvTotalAmount'");
    target.tvTotalAmount = finder.castView(view, R.id.tvTotal, "field 'tvTotalAmount'");
    view = finder.findRequiredView(source, R.id.tvBookingFee, "field 'tvBookingFee'");
    target.tvBookingFee = finder.castView(view, R.id.tvBookingFee, "field 'tvBookingFee'");
    // The next three views are bound only for their clicks, so no field receives them; the
    // debouncing listener drops repeated clicks that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.btnNoThanksPayment, "method 'onDoneClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onDoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imvShowDetail, "method 'onShowClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onShowClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onCloseClick();
      }
    });
  }

  /**
   * Clears only the fields set by inject; the listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.tvFareDetail = null;
    target.edtComment = null;
    target.mRadioGroup = null;
    target.tvPaidDetailCompleted = null;
    target.llRateDriver = null;
    target.llPaidDetail = null;
    target.tvSubtotalAmount = null;
    target.tvTechFeeAmount = null;
    target.tvTaxAmount = null;
    target.tvTipAmount = null;
    target.tvPromoAmount = null;
    target.tvTotalAmount = null;
    target.tvBookingFee = null;
  }
}
