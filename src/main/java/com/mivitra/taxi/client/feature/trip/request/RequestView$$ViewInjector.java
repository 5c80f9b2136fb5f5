/*
 * Binds the views of a RequestView layout to its package-private fields and connects the two page
 * buttons to its click methods. inject looks up each id through the Finder on the given source and
 * casts it where the field type is narrower than View; findRequiredView fails when an id is
 * missing, and the quoted description names the field in that error. reset nulls the same eleven
 * fields but leaves the click listeners on the views.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class RequestView$$ViewInjector<T extends RequestView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'");
    target.mContainerVehicleRadio = finder.castView(view, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'");
    // The divider, promo container and ETA fare fields are typed as plain View, so the found view
    // is assigned without castView.
    view = finder.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
    target.mDividerView = view;
    view = finder.findRequiredView(source, R.id.containerSlider, "field 'mContainerSlider'");
    target.mContainerSlider = finder.castView(view, R.id.containerSlider, "field 'mContainerSlider'");
    view = finder.findRequiredView(source, R.id.containerConfirmation, "field 'mContainerConfirmation'");
    target.mContainerConfirmation = finder.castView(view, R.id.containerConfirmation, "field 'mContainerConfirmation'");
    view = finder.findRequiredView(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'");
    target.mVehicleRadioGroup = finder.castView(view, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'");
    view = finder.findRequiredView(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'");
    target.mContainerVehicleHorizontalScrollView = finder.castView(view, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'");
    view = finder.findRequiredView(source, R.id.vehicleLabel, "field 'mVehicleLabel'");
    target.mVehicleLabel = finder.castView(view, R.id.vehicleLabel, "field 'mVehicleLabel'");
    view = finder.findRequiredView(source, R.id.vehSeekBar, "field 'mVehSeekBar'");
    target.mVehSeekBar = finder.castView(view, R.id.vehSeekBar, "field 'mVehSeekBar'");
    view = finder.findRequiredView(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'");
    target.mTextViewCreditCard = finder.castView(view, R.id.tvCreditCard, "field 'mTextViewCreditCard'");
    view = finder.findRequiredView(source, R.id.containPromo, "field 'mContainPromo'");
    target.mContainPromo = view;
    view = finder.findRequiredView(source, R.id.tvETAFare, "field 'mTVETAFare'");
    target.mTVETAFare = view;
    view = finder.findRequiredView(source, R.id.imbPre, "method 'onPreClick'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // debounced, so a quick double tap pages once; target is final so the anonymous listener can
    // call it.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPreClick();
        }
      });
    view = finder.findRequiredView(source, R.id.imbNext, "method 'onNextClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNextClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners set in inject remain on the views.
   */
  @Override public void reset(T target) {
    target.mContainerVehicleRadio = null;
    target.mDividerView = null;
    target.mContainerSlider = null;
    target.mContainerConfirmation = null;
    target.mVehicleRadioGroup = null;
    target.mContainerVehicleHorizontalScrollView = null;
    target.mVehicleLabel = null;
    target.mVehSeekBar = null;
    target.mTextViewCreditCard = null;
    target.mContainPromo = null;
    target.mTVETAFare = null;
  }
}
