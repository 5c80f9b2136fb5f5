/*
 * Binds TermOfUseActivity's webView field to the required wvTermOfUse view, casting it to WebView;
 * reset sets the field back to null.
 */
package com.mivitra.taxi.client.feature.about;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class TermOfUseActivity$$ViewInjector<T extends TermOfUseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the "field 'webView'" description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.wvTermOfUse, "field 'webView'");
    target.webView = finder.castView(view, R.id.wvTermOfUse, "field 'webView'");
  }

  @Override public void reset(T target) {
    target.webView = null;
  }
}
