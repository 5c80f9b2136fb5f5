/*
 * Binds AboutFragment's views by resource id and wires click listeners to its handler methods.
 * inject looks up each required view, casts it to the field's type and stores it on the target.
 * For tvIfYou, txtEmailSupport2 and txtHotlineAbout it also attaches a listener that calls
 * onEmailSupportClick, onEmailSupport2Click or onHotlineClick. mTermsOfUser gets no listener
 * because spans handle its taps. reset clears every bound field so the target drops its view
 * references.
 */
package com.mivitra.taxi.client.feature.about;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error raised when the id is missing from source; the
    // local view variable is reused for each lookup.
    view = finder.findRequiredView(source, R.id.txtTermsOfUser, "field 'mTermsOfUser'");
    target.mTermsOfUser = finder.castView(view, R.id.txtTermsOfUser, "field 'mTermsOfUser'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.app_version, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou' and method 'onEmailSupportClick'");
    target.tvIfYou = finder.castView(view, R.id.tvIfYou, "field 'tvIfYou'");
    // DebouncingOnClickListener ignores a click that arrives too soon after the previous one, so a
    // double tap starts one chooser rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEmailSupportClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txtEmailSupport2, "field 'txtEmailSupport2' and method 'onEmailSupport2Click'");
    target.txtEmailSupport2 = finder.castView(view, R.id.txtEmailSupport2, "field 'txtEmailSupport2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEmailSupport2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.txtHotlineAbout, "field 'txtHotlineAbout' and method 'onHotlineClick'");
    target.txtHotlineAbout = finder.castView(view, R.id.txtHotlineAbout, "field 'txtHotlineAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHotlineClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txtWebsite, "field 'txtWebsite'");
    target.txtWebsite = finder.castView(view, R.id.txtWebsite, "field 'txtWebsite'");
  }

  /**
   * Clears only the six injected fields; justiText is left as onViewCreated set it.
   */
  @Override public void reset(T target) {
    target.mTermsOfUser = null;
    target.mAppVersion = null;
    target.tvIfYou = null;
    target.txtEmailSupport2 = null;
    target.txtHotlineAbout = null;
    target.txtWebsite = null;
  }
}
