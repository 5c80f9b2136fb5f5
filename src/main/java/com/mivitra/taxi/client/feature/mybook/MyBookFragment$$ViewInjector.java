/*
 * Binds the book fragment's list and empty-state views from a layout root. inject looks up both
 * required ids and assigns them to the target fields, and reset sets both references back to null.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class MyBookFragment$$ViewInjector<T extends MyBookFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMyBook, "field 'mListViewBook'");
    target.mListViewBook = finder.castView(view, R.id.lvMyBook, "field 'mListViewBook'");
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = view;
  }

  @Override public void reset(T target) {
    target.mListViewBook = null;
    target.tvEmpty = null;
  }
}
