package com.mivitra.taxi.client.feature.trip;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.trip.request.RequestView;

/**
 * ButterKnife Code
 */
public class NewBookFragment$$ViewInjector<T extends com.mivitra.taxi.client.feature.trip.NewBookFragment> implements ButterKnife.Injector<T> {
    /**
     * Every view here is looked up as required, so a layout missing any of these ids fails at
     * inject time with the quoted field or method name instead of leaving a null field.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tvNoSupArea, "field 'tvNoSupArea'");
        target.tvNoSupArea = (TextView) finder.castView(view, R.id.tvNoSupArea, "field 'tvNoSupArea'");
		view = (View) finder.findRequiredView(source, R.id.requestView, "field 'mRequestView'");
        target.mRequestView = (RequestView) finder.castView(view, R.id.requestView, "field 'mRequestView'");
		view = (View) finder.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
        target.mHeaderConfirm = (LinearLayout) finder.castView(view, R.id.headerConfirm, "field 'mHeaderConfirm'");
		view = (View) finder.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
        target.mTextViewPickUpLocation = (TextView) finder.castView(view, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation'");
		// The debouncing listener drops clicks that arrive while an earlier click is still being
		// handled, so a quick double tap reaches the fragment method once.
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onSearchFromClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
        target.mTextViewDestination = (TextView) finder.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onSearchToClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.tvPromoCode, "field 'mTextViewPromo'");
        target.mTextViewPromo = (TextView) finder.castView(view, R.id.tvPromoCode, "field 'mTextViewPromo'");
		view = (View) finder.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
        target.mTextViewTimePickup = (TextView) finder.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onTimePickupClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.edtNote, "field 'edtNote'");
        target.edtNote = (EditText) finder.castView(view, R.id.edtNote, "field 'edtNote'");
		view = (View) finder.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
        target.mContainTimePickup = (RelativeLayout) finder.castView(view, R.id.llTime, "field 'mContainTimePickup'");
		view = (View) finder.findRequiredView(source, R.id.llHour, "field 'mContainHourly'");
        target.mContainHourly = (RelativeLayout) finder.castView(view, R.id.llHour, "field 'mContainHourly'");
		view = (View) finder.findRequiredView(source, R.id.edtAirline, "field 'edtAirline'");
        target.edtAirline = (EditText) finder.castView(view, R.id.edtAirline, "field 'edtAirline'");
		view = (View) finder.findRequiredView(source, R.id.edtFlight, "field 'edtFlight'");
        target.edtFlight = (EditText) finder.castView(view, R.id.edtFlight, "field 'edtFlight'");
		view = (View) finder.findRequiredView(source, R.id.edtAirlineToAirport, "field 'edtAirlineToAirport'");
        target.edtAirlineToAirport = (EditText) finder.castView(view, R.id.edtAirlineToAirport, "field 'edtAirlineToAirport'");
		view = (View) finder.findRequiredView(source, R.id.edtFlightToAirport, "field 'edtFlightToAirport'");
        target.edtFlightToAirport = (EditText) finder.castView(view, R.id.edtFlightToAirport, "field 'edtFlightToAirport'");
		// The pre-book button needs both the typed field and its click handler, so removing the
		// field or the method changes the lookup description but not the required id.
		view = (View) finder.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
        target.btnPreBook = (Button) finder.castView(view, R.id.btnPreBook, "field 'btnPreBook'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPreBookClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.llFlightInfo, "field 'mContainFlight'");
        target.mContainFlight = (LinearLayout) finder.castView(view, R.id.llFlightInfo, "field 'mContainFlight'");
		view = (View) finder.findRequiredView(source, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'");
        target.mContainFlightToAirport = (LinearLayout) finder.castView(view, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'");
		view = (View) finder.findRequiredView(source, R.id.containMeetGreet, "field 'containMeetGreet'");
        target.containMeetGreet = (LinearLayout) finder.castView(view, R.id.containMeetGreet, "field 'containMeetGreet'");
		// Requesting a cab goes through the same debounced path as the other buttons, which guards
		// against sending two requests from one double tap.
		view = (View) finder.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
        target.mButtonRequestCab = (Button) finder.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onRequestCabClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
        target.mIMCLearDestination = (ImageButton) finder.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onClearDestinationClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.pinView, "field 'mPinView'");
        target.mPinView = (TextView) finder.castView(view, R.id.pinView, "field 'mPinView'");
		view = (View) finder.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAFareClick'");
        target.mETAView = (TextView) finder.castView(view, R.id.tvETAFare, "field 'mETAView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onETAFareClick();
          }
        });
		view = (View) finder.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
        // The ETA progress view is kept as a plain View with no cast, so any widget type may back
        // this id in the layout.
        target.mETAProgressView = view;
		view = (View) finder.findRequiredView(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
        target.mSpinnerMeetGreet = (Spinner) finder.castView(view, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
		view = (View) finder.findRequiredView(source, R.id.spnHourly, "field 'mSpinnerHourly'");
        target.mSpinnerHourly = (Spinner) finder.castView(view, R.id.spnHourly, "field 'mSpinnerHourly'");
		view = (View) finder.findRequiredView(source, R.id.cbHourly, "field 'mCbHourly'");
        target.mCbHourly = (CheckBox) finder.castView(view, R.id.cbHourly, "field 'mCbHourly'");
		view = (View) finder.findRequiredView(source, R.id.containHourly, "field 'mViewHourly'");
        // Stored without a cast like the progress view, so its layout type can change without
        // touching this code.
        target.mViewHourly = view;
        // Only a click handler is bound here and no field is kept, so reset() has nothing to clear
        // for this id, nor for the two that follow.
        view = (View) finder.findRequiredView(source, R.id.btnIntroPk, "method 'onPackageInfoClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPackageInfoClick();
          }
        });
        view = (View) finder.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onCreditCardClick();
          }
        });
        view = (View) finder.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPromoCodeClick();
          }
        });
    }
    /**
     * Clears every field inject() set so the fragment holds no views after its view hierarchy is
     * gone; a field added to inject() needs a matching line here.
     */
    @Override public void reset(T target) {
        target.tvNoSupArea = null;
		target.mRequestView = null;
		target.mHeaderConfirm = null;
		target.mTextViewPickUpLocation = null;
		target.mTextViewDestination = null;
		target.mTextViewPromo = null;
		target.mTextViewTimePickup = null;
		target.edtNote = null;
		target.mContainTimePickup = null;
		target.mContainHourly = null;
		target.edtAirline = null;
		target.edtFlight = null;
		target.edtAirlineToAirport = null;
		target.edtFlightToAirport = null;
		target.btnPreBook = null;
		target.mContainFlight = null;
		target.mContainFlightToAirport = null;
		target.containMeetGreet = null;
		target.mButtonRequestCab = null;
		target.mIMCLearDestination = null;
		target.mPinView = null;
		target.mETAView = null;
		target.mETAProgressView = null;
		target.mSpinnerMeetGreet = null;
		target.mSpinnerHourly = null;
		target.mCbHourly = null;
		target.mViewHourly = null;
    }
}
