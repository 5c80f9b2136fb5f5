/*
 * Ties the fragment's view fields and click handlers to views found by id in a source object.
 * inject looks up each required view through the Finder, casts it to the field's declared type and
 * assigns it. It then attaches click listeners to the two address rows, which call the fragment's
 * handlers. reset nulls the same twelve fields so the fragment no longer holds those views.
 * findRequiredView fails when an id is absent, and the quoted text names the field or method that
 * needed it.
 */
package com.mivitra.taxi.client.feature.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class ProfileFragment$$ViewInjector<T extends com.mivitra.taxi.client.feature.profile.ProfileFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile'");
      // castView converts to the field's declared type, for example RoundedImageView for
      // mAvatarProfile, so a layout view of another class fails here rather than at first use.
      target.mAvatarProfile = finder.castView(view, R.id.imAvatarProfile, "field 'mAvatarProfile'");
      view = finder.findRequiredView(source, R.id.tvPhoneProfile, "field 'mEditTextPhone'");
      target.mEditTextPhone = finder.castView(view, R.id.tvPhoneProfile, "field 'mEditTextPhone'");
      view = finder.findRequiredView(source, R.id.tvEmailProfile, "field 'mEditTextEmail'");
      target.mEditTextEmail = finder.castView(view, R.id.tvEmailProfile, "field 'mEditTextEmail'");
      view = finder.findRequiredView(source, R.id.tvLastName, "field 'mEditTextLastName'");
      target.mEditTextLastName = finder.castView(view, R.id.tvLastName, "field 'mEditTextLastName'");
      view = finder.findRequiredView(source, R.id.tvFirstName, "field 'mEditTextFirstName'");
      target.mEditTextFirstName = finder.castView(view, R.id.tvFirstName, "field 'mEditTextFirstName'");
      view = finder.findRequiredView(source, R.id.tvTipDefault, "field 'mEditTextTip'");
      target.mEditTextTip = finder.castView(view, R.id.tvTipDefault, "field 'mEditTextTip'");
      view = finder.findRequiredView(source, R.id.tvFullName, "field 'tvFullName'");
      target.tvFullName = finder.castView(view, R.id.tvFullName, "field 'tvFullName'");
      view = finder.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
      // mProgressAvatar is declared as a plain View, so it needs no cast and any view class with
      // this id is accepted.
      target.mProgressAvatar = view;
      view = finder.findRequiredView(source, R.id.imvEditHomeAddress, "field 'imvEditHomeAddress'");
      target.imvEditHomeAddress = finder.castView(view, R.id.imvEditHomeAddress, "field 'imvEditHomeAddress'");
      view = finder.findRequiredView(source, R.id.tvHomeAddressProfile, "field 'tvHomeAddressProfile'");
      target.tvHomeAddressProfile = finder.castView(view, R.id.tvHomeAddressProfile, "field 'tvHomeAddressProfile'");
      view = finder.findRequiredView(source, R.id.imvEditFrequentAddress, "field 'imvEditFrequentAddress'");
      target.imvEditFrequentAddress = finder.castView(view, R.id.imvEditFrequentAddress, "field 'imvEditFrequentAddress'");
      view = finder.findRequiredView(source, R.id.tvFrequentAddressProfile, "field 'tvFrequentAddressProfile'");
      target.tvFrequentAddressProfile = finder.castView(view, R.id.tvFrequentAddressProfile, "field 'tvFrequentAddressProfile'");
      view = finder.findRequiredView(source, R.id.llAddressHome, "method 'onHomeAddressClick'");
      // The debouncing listener ignores further clicks until the posted re-enable runs, so a fast
      // double tap does not open the search screen twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHomeAddressClick();
        }
      });
      view = finder.findRequiredView(source, R.id.llAddressFrequent, "method 'onFrequentAddressClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFrequentAddressClick();
        }
      });
    }

    /**
     * Clears the twelve fields that inject assigned; the click listeners set on llAddressHome and
     * llAddressFrequent remain on those views.
     */
    @Override public void reset(T target) {
      target.mAvatarProfile = null;
      target.mEditTextPhone = null;
      target.mEditTextEmail = null;
      target.mEditTextLastName = null;
      target.mEditTextFirstName = null;
      target.mEditTextTip = null;
      target.tvFullName = null;
      target.mProgressAvatar = null;
      target.imvEditHomeAddress = null;
      target.tvHomeAddressProfile = null;
      target.imvEditFrequentAddress = null;
      target.tvFrequentAddressProfile = null;
    }
  }
