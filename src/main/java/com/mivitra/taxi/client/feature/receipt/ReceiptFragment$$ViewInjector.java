/*
 * Binds the receipt fragment's six layout views into its fields and clears them again. inject
 * looks each id up in source through the finder, casts it where the field is narrower than View,
 * and stores it; reset sets the same six fields back to null.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class ReceiptFragment$$ViewInjector<T extends ReceiptFragment>
    implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from source, so
   * every one of these ids has to exist in the inflated layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvReceipt, "field 'mListViewReceipt'");
    target.mListViewReceipt = finder.castView(view, R.id.lvReceipt, "field 'mListViewReceipt'");
    view = finder.findRequiredView(source, R.id.llProgress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.llProgress, "field 'llProgress'");
    view = finder.findRequiredView(source, R.id.pbReceipt, "field 'pbReceipt'");
    target.pbReceipt = view;
    view = finder.findRequiredView(source, R.id.pbReceiptLM, "field 'pbReceiptLM'");
    target.pbReceiptLM = view;
    view = finder.findRequiredView(source, R.id.tvNoResult, "field 'tvNoResult'");
    target.tvNoResult = finder.castView(view, R.id.tvNoResult, "field 'tvNoResult'");
    view = finder.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM'");
    target.tvNoResultLM = finder.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'");
  }

  /**
   * Nulls the six fields inject filled, dropping the fragment's references to those views.
   */
  @Override public void reset(T target) {
    target.mListViewReceipt = null;
    target.llProgress = null;
    target.pbReceipt = null;
    target.pbReceiptLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
  }
}
