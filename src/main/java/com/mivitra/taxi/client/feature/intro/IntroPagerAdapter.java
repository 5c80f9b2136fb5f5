/*
 * Builds a new IntroFragment for positions 0 to 6 when the pager asks. FragmentPagerAdapter first
 * looks for an already added fragment for the page, so getItem runs only when none is found.
 */
package com.mivitra.taxi.client.feature.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The seven intro pages; each IntroFragment gets its position under the "IntroFragment" argument.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

	public IntroPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		IntroFragment fragment = new IntroFragment();
		Bundle args = new Bundle();
		args.putInt("IntroFragment", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 7;
	}
}
