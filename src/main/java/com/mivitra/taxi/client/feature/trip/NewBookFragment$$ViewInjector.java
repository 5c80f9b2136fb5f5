/*
 * Binds the fragment's view fields and click handlers to its inflated layout. inject looks up each
 * id in source through the finder, casts the view to the field's type and stores it on target. For
 * some views it also attaches a debouncing listener that forwards the tap to a handler method on
 * target. Every lookup is required, so the layout must contain all these ids before inject runs.
 * reset clears every field inject set but leaves the listeners on the views.
 */
package com.mivitra.taxi.client.feature.trip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

/**
 * ButterKnife Code
 */
public class NewBookFragment$$ViewInjector<T extends com.mivitra.taxi.client.feature.trip.NewBookFragment> implements ButterKnife.Injector<T> {
    /**
     * source is the view or activity the finder searches; the description string in each call only
     * names the field or method in the error raised when the id is missing or its view has the
     * wrong type.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each setOnClickListener call must stay right
        // after its own lookup, before view is reassigned.
        View view;
        view = finder.findRequiredView(source, R.id.tvNoSupArea, "field 'tvNoSupArea'");
        target.tvNoSupArea = finder.castView(view, R.id.tvNoSupArea, "field 'tvNoSupArea'");
		view = finder.findRequiredView(source, R.id.requestView, "field 'mRequestView'");
        target.mRequestView = finder.castView(view, R.id.requestView, "field 'mRequestView'");
		view = finder.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
        target.mHeaderConfirm = finder.castView(view, R.id.headerConfirm, "field 'mHeaderConfirm'");
		// This id serves both a field and a handler, so the one found view is stored and also gets
		// the listener.
		view = finder.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
        target.mTextViewPickUpLocation = finder.castView(view, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation'");
		// The debouncing listener ignores taps until a re-enable posted to the view's message
		// queue runs; that flag is shared by all such listeners, so a quick double tap calls
		// onSearchFromClick once and a tap on another button in that window is dropped.
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onSearchFromClick();
          }
        });
		// Same pattern for the destination text; each anonymous listener keeps a reference to
		// target, which is why target is declared final.
		view = finder.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
        target.mTextViewDestination = finder.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onSearchToClick();
          }
        });
		view = finder.findRequiredView(source, R.id.tvPromoCode, "field 'mTextViewPromo'");
        target.mTextViewPromo = finder.castView(view, R.id.tvPromoCode, "field 'mTextViewPromo'");
		view = finder.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
        target.mTextViewTimePickup = finder.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onTimePickupClick();
          }
        });
		view = finder.findRequiredView(source, R.id.edtNote, "field 'edtNote'");
        target.edtNote = finder.castView(view, R.id.edtNote, "field 'edtNote'");
		view = finder.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
        target.mContainTimePickup = finder.castView(view, R.id.llTime, "field 'mContainTimePickup'");
		view = finder.findRequiredView(source, R.id.llHour, "field 'mContainHourly'");
        target.mContainHourly = finder.castView(view, R.id.llHour, "field 'mContainHourly'");
		view = finder.findRequiredView(source, R.id.edtAirline, "field 'edtAirline'");
        target.edtAirline = finder.castView(view, R.id.edtAirline, "field 'edtAirline'");
		view = finder.findRequiredView(source, R.id.edtFlight, "field 'edtFlight'");
        target.edtFlight = finder.castView(view, R.id.edtFlight, "field 'edtFlight'");
		view = finder.findRequiredView(source, R.id.edtAirlineToAirport, "field 'edtAirlineToAirport'");
        target.edtAirlineToAirport = finder.castView(view, R.id.edtAirlineToAirport, "field 'edtAirlineToAirport'");
		view = finder.findRequiredView(source, R.id.edtFlightToAirport, "field 'edtFlightToAirport'");
        target.edtFlightToAirport = finder.castView(view, R.id.edtFlightToAirport, "field 'edtFlightToAirport'");
		// btnPreBook and btnRequestCab each get their own listener and handler, but because they
		// share the debounce flag, tapping one right after the other drops the second tap.
		view = finder.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
        target.btnPreBook = finder.castView(view, R.id.btnPreBook, "field 'btnPreBook'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPreBookClick();
          }
        });
		view = finder.findRequiredView(source, R.id.llFlightInfo, "field 'mContainFlight'");
        target.mContainFlight = finder.castView(view, R.id.llFlightInfo, "field 'mContainFlight'");
		view = finder.findRequiredView(source, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'");
        target.mContainFlightToAirport = finder.castView(view, R.id.llFlightInfoToAirport, "field 'mContainFlightToAirport'");
		view = finder.findRequiredView(source, R.id.containMeetGreet, "field 'containMeetGreet'");
        target.containMeetGreet = finder.castView(view, R.id.containMeetGreet, "field 'containMeetGreet'");
		view = finder.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
        target.mButtonRequestCab = finder.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onRequestCabClick();
          }
        });
		view = finder.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
        target.mIMCLearDestination = finder.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onClearDestinationClick();
          }
        });
		view = finder.findRequiredView(source, R.id.pinView, "field 'mPinView'");
        target.mPinView = finder.castView(view, R.id.pinView, "field 'mPinView'");
		view = finder.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAFareClick'");
        target.mETAView = finder.castView(view, R.id.tvETAFare, "field 'mETAView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onETAFareClick();
          }
        });
		// No cast here: the field is typed as plain View, so the found view is stored directly;
		// the same holds for mViewHourly below.
		view = finder.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
        target.mETAProgressView = view;
		view = finder.findRequiredView(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
        target.mSpinnerMeetGreet = finder.castView(view, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
		view = finder.findRequiredView(source, R.id.spnHourly, "field 'mSpinnerHourly'");
        target.mSpinnerHourly = finder.castView(view, R.id.spnHourly, "field 'mSpinnerHourly'");
		view = finder.findRequiredView(source, R.id.cbHourly, "field 'mCbHourly'");
        target.mCbHourly = finder.castView(view, R.id.cbHourly, "field 'mCbHourly'");
		view = finder.findRequiredView(source, R.id.containHourly, "field 'mViewHourly'");
        target.mViewHourly = view;
        // From here on the ids get only a click listener and no field, so reset has nothing to
        // clear for them.
        view = finder.findRequiredView(source, R.id.btnIntroPk, "method 'onPackageInfoClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPackageInfoClick();
          }
        });
        view = finder.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onCreditCardClick();
          }
        });
        view = finder.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick( android.view.View p0) {
              target.onPromoCodeClick();
          }
        });
    }
    /**
     * Only the fragment's references are dropped; inject must run again before the fields are
     * used. The listeners stay on the old views and still point at target.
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
