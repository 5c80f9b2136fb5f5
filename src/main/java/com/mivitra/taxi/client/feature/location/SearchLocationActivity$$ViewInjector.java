/*
 * ButterKnife injector that finds the pager and its tab strip in the source view and assigns them
 * to the activity's fields. findRequiredView fails with the field name in its message when a view
 * is missing. reset nulls both fields again.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class SearchLocationActivity$$ViewInjector<T extends SearchLocationActivity> implements ButterKnife.Injector<T> {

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
