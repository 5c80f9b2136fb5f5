/*
 * A fragment that shows bookings in two tabs, each a MyBookFragment hosted by a ViewPager linked
 * to a TabLayout. The starting tab comes from the TYPE argument, and tab selections are passed to
 * the chosen fragment's onPageChange. UpdateBookEvent posts received through Otto are forwarded to
 * every tab fragment that already exists. Fragments are looked up through tags recorded as the
 * pager instantiates them.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class MyBookActivity extends PsgFragment {

    public final static String TYPE = "type";
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;
    private int mSelectedPosition;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_my_book);
        // getArguments must be non-null here. A missing TYPE defaults to the first tab.
        mSelectedPosition = getArguments().getInt(TYPE, 0);
        initTab();
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.pager_view;
    }

    @Subscribe
    public void onUpdateBook(UpdateBookEvent event) {
        PagerAdapter tabAdapter = (PagerAdapter) mViewPager.getAdapter();
        if (tabAdapter != null) {
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                // A tab whose fragment was never instantiated has no recorded tag and yields null,
                // so it is skipped.
                MyBookFragment fragment = (MyBookFragment) tabAdapter.getFragment(i);
                if (fragment != null) {
                    fragment.updateView(event.getBook());
                }
            }
        }
    }

    private void initTab() {
        // The child fragment manager scopes the tab fragments to this fragment.
        PagerAdapter tabAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(tabAdapter);

        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                PagerAdapter pagerAdapter = (PagerAdapter) mViewPager.getAdapter();
                if (pagerAdapter != null) {
                    // The position is stored before the fragment lookup and setCurrentItem, so
                    // getItem passes it to any fragment created from here on.
                    mSelectedPosition = tab.getPosition();
                    MyBookFragment fragment = (MyBookFragment) pagerAdapter.getFragment(mSelectedPosition);
                    if (fragment != null) {
                        fragment.onPageChange(mSelectedPosition);
                    }
                    mViewPager.setCurrentItem(mSelectedPosition);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Keeps the tab indicator in step when the user swipes pages instead of tapping tabs.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        mViewPager.setCurrentItem(mSelectedPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        /**
         * Maps a pager position to the tag the fragment manager gave its fragment.
         */
        private Map<Integer, String> mFragmentTags;

        PagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MyBookFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its own tab position and the position that was selected when
            // it was created.
            bundle.putInt("MyBookFragment", position);
            bundle.putInt("mSelectedPosition", mSelectedPosition);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the manager restored rather than one from
            // getItem. Recording the tag here covers both cases.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                Fragment fragment = (Fragment) item;
                String tag = fragment.getTag();
                mFragmentTags.put(position, tag);
            }
            return item;
        }

        public Fragment getFragment(int position) {
            String tag = mFragmentTags.get(position);
            // A null or empty tag means the position was never instantiated.
            return TextUtils.isEmpty(tag) ? null : mFragmentManager.findFragmentByTag(tag);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    // Position 0 is the "now" tab; every other position, which here is only 1, is
                    // reservations.
                    title = getString(R.string.now);
                    break;
                default:
                    title = getString(R.string.my_book_reservation);
                    break;
            }
            return title;
        }
    }
}
