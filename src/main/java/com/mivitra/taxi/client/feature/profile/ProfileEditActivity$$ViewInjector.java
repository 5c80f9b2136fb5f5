/*
 * Binds ProfileEditActivity's views and listeners when ButterKnife injects it. inject looks up
 * each view by id, casts it into the matching field and attaches the click and text listeners that
 * call the activity's handlers. reset sets the fields back to null. The text listeners also fire
 * during the activity's own setText calls, which is why its name handlers carry re-entry flags.
 */
package com.mivitra.taxi.client.feature.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

/**
 * A class for ButterKnife to inject views into {@link ProfileEditActivity}.
 */
public class ProfileEditActivity$$ViewInjector<T extends ProfileEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the description string when the id is missing from the layout,
    // so every view listed here must exist.
    View view = finder.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    target.mAvatarProfile = finder.castView(view, R.id.imAvatarProfile, "field 'mAvatarProfile'");
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread, so a double tap opens one avatar dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvEmailProfile, "field 'mEditTextEmail'");
    target.mEditTextEmail = finder.castView(view, R.id.tvEmailProfile, "field 'mEditTextEmail'");
    view = finder.findRequiredView(source, R.id.tvLastName, "field 'mEditTextLastName' and method 'lastNameEditTextChange'");
    target.mEditTextLastName = finder.castView(view, R.id.tvLastName, "field 'mEditTextLastName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      // Only onTextChanged passes on the new text; the before and after hooks do nothing.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.lastNameEditTextChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvFirstName, "field 'mEditTextFirstName' and method 'firstNameEditTextChange'");
    target.mEditTextFirstName = finder.castView(view, R.id.tvFirstName, "field 'mEditTextFirstName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.firstNameEditTextChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvFullName, "field 'tvFullName'");
    target.tvFullName = finder.castView(view, R.id.tvFullName, "field 'tvFullName'");
    view = finder.findRequiredView(source, R.id.tvTipDefault, "field 'mEditTextTip'");
    target.mEditTextTip = finder.castView(view, R.id.tvTipDefault, "field 'mEditTextTip'");
    view = finder.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    // The progress view is stored as a plain View, so it needs no cast.
    target.mProgressAvatar = view;
  }

  /**
   * Clears only the view fields; the listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.mAvatarProfile = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mEditTextTip = null;
    target.mProgressAvatar = null;
  }
}
