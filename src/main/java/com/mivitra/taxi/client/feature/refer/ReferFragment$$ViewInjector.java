/*
 * Binds the refer fragment's views from a layout source by resource id. inject looks up each
 * required view, stores it in the matching package-visible field on the target, and attaches a
 * debouncing click listener that calls the target's handler. The btnGoogle and btnEmail views get
 * only a listener and no field. reset nulls the seven stored fields, so inject must run again
 * before any of them is used.
 */
package com.mivitra.taxi.client.feature.refer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class ReferFragment$$ViewInjector<T extends ReferFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup goes through findRequiredView, which fails with the quoted description when the
   * id is absent from source, so each of these ids must exist in the layout. The local view is
   * reused for the cast and for the listener. The listeners capture target rather than the field,
   * so they still call the fragment after reset.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnTwitter, "field 'mButtonTwitter' and method 'onTwitterClick'");
    target.mButtonTwitter = finder.castView(view, R.id.btnTwitter, "field 'mButtonTwitter'");
    // DebouncingOnClickListener drops repeat clicks that arrive together, so a fast double tap
    // reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onTwitterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnFace, "field 'mLoginFacebook' and method 'onFacebookClick'");
    target.mLoginFacebook = finder.castView(view, R.id.btnFace, "field 'mLoginFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onFacebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvAdv, "field 'mTextViewAdv'");
    target.mTextViewAdv = finder.castView(view, R.id.tvAdv, "field 'mTextViewAdv'");
    view = finder.findRequiredView(source, R.id.tvEmail1, "field 'tvEmail1' and method 'onEmailSupportClick'");
    target.tvEmail1 = finder.castView(view, R.id.tvEmail1, "field 'tvEmail1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onEmailSupportClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvEmail2, "field 'tvEmail2' and method 'onEmailSupport2Click'");
    target.tvEmail2 = finder.castView(view, R.id.tvEmail2, "field 'tvEmail2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onEmailSupport2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.llHotLine, "field 'llHotLine'");
    target.llHotLine = finder.castView(view, R.id.llHotLine, "field 'llHotLine'");
    view = finder.findRequiredView(source, R.id.tvHotline, "field 'tvHotline' and method 'onHotlineClick'");
    target.tvHotline = finder.castView(view, R.id.tvHotline, "field 'tvHotline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onHotlineClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnGoogle, "method 'onGoogleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onGoogleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnEmail, "method 'onEmailClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onEmailClick();
      }
    });
  }

  /**
   * Clears only the fields set in inject; the listeners already attached to the views stay in
   * place.
   */
  @Override public void reset(T target) {
    target.mButtonTwitter = null;
    target.mLoginFacebook = null;
    target.mTextViewAdv = null;
    target.tvEmail1 = null;
    target.tvEmail2 = null;
    target.llHotLine = null;
    target.tvHotline = null;
  }
}
