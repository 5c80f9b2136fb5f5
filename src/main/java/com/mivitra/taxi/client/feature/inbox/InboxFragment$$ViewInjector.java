/*
 * ButterKnife injector that binds an InboxFragment's list and web view from its layout and routes
 * list item clicks to the fragment's onItemClick with the row position; reset nulls both view
 * fields.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class InboxFragment$$ViewInjector<T extends InboxFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method for that failure.
    view = finder.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onItemClick'");
    target.mListViewInbox = finder.castView(view, R.id.lvInbox, "field 'mListViewInbox'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is passed on; the parent view, row view and row id are
          // dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.tvContent, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.tvContent, "field 'mWebView'");
  }

  @Override public void reset(T target) {
    target.mListViewInbox = null;
    target.mWebView = null;
  }
}
