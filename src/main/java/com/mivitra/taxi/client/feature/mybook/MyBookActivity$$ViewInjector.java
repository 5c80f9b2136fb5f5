/*
 * Binds the ViewPager and TabLayout of MyBookActivity from the layout by id, throwing with the
 * field name if either is missing, and reset clears both references.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class MyBookActivity$$ViewInjector<T extends MyBookActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
    target.mPagerTabStrip = finder.castView(view, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
