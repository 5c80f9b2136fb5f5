/*
 * Runs a seven-page onboarding carousel. A ViewPager of IntroPagerAdapter pages is mirrored by a
 * TabHost of seven empty tabs that act as page indicators, and setButtonsVisibility shows, hides
 * or relabels the Back, Next and Skip buttons for each page. mLastDate records the last page
 * change or button press, and mRunnable, posted on the pager every 7 seconds while the activity is
 * resumed, advances only after 7 idle seconds. Next on the last page, or Skip at any time, stores
 * IS_SKIP, opens fleet-code entry or sign-in depending on the stored fleet id, and finishes.
 */
package com.mivitra.taxi.client.feature.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import java.util.Date;

public class IntroActivity extends PsgActivity{
	@InjectView(R.id.pagerIntro) ViewPager mViewPager;
	@InjectView(R.id.rlMain) RelativeLayout main;
	@InjectView(android.R.id.tabhost) TabHost mTabHost;
	@InjectView(R.id.imvBackground) ImageView imvBackground;
	/**
	 * Written by onPageSelected, setAutoSlide and both button handlers, and read by mRunnable;
	 * setAutoSlide sets it before the runnable is first posted, so run never reads it as null.
	 */
	private Date mLastDate;
	// Advances to the next page when there was no interaction for 7 seconds
	private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        	int mPosition = mViewPager.getCurrentItem();
        	// Example: if the last interaction was at t=0 and the runnable fires at t=7000, the
        	// check 7000 < 7000 fails, so the advance waits for the next tick near t=14000.
        	// Position 6 is the last page, so auto-advance stops there and never triggers onSkip.
        	if (mLastDate.getTime() + 7000 < new Date().getTime() && mPosition != 6) {
        		onNextClick();
        	}
        	// Reposts itself every 7 seconds whatever happened; onPause removes it and onResume
        	// posts it again.
        	mViewPager.postDelayed(this, 7000);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs are created before the pager is wired, so onPageSelected can always select a
		// matching indicator tab.
		initTabView();
		initViewPager();
		setAutoSlide();
        if("pearsonlivery".equals("moovn") || "pearsonlivery".equals("yve") || "pearsonlivery".equals("moovnstanzania") || "pearsonlivery".equals("mom")) {
            imvBackground.setImageResource(R.drawable.background_second);
        } else {
            imvBackground.setImageResource(R.drawable.intro_background);
        }
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.intro_activity;
	}
	
	private void initViewPager() {
		IntroPagerAdapter mAdapter = new IntroPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int mPosition) {
				// Every page change restarts the 7-second idle wait, whether it came from a swipe,
				// a button or the runnable.
				mLastDate = new Date();
				setButtonsVisibility(mPosition);
				mTabHost.setCurrentTab(mPosition);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Setting the adapter does not fire onPageSelected for the first page, so the buttons are
		// set for position 0 here.
		setButtonsVisibility(0);
	}
	
	private void setAutoSlide() {
		mLastDate = new Date();
		mViewPager.setCurrentItem(0);
    	mViewPager.postDelayed(mRunnable, 7000);
	}
	
	private void initTabView() {
        mTabHost.setup();
        // One tab per intro page; the count of 7 matches the last index 6 used by the page logic.
        for (int i = 0; i < 7; i++) {
        	View view = getLayoutInflater().inflate(R.layout.intro_indicator_view, null, false);
            // TabFactory gives each tab an empty View as content, because each tab only serves as
            // an indicator.
            mTabHost.addTab(mTabHost.newTabSpec("Tab"+i).setIndicator(view).setContent(new TabFactory(this)));
        }
	}
	
	@OnClick(R.id.btnNextIntro) public void onNextClick() {
		mLastDate = new Date();
		int mPosition = mViewPager.getCurrentItem();
		// Example: from position 5, mPosition becomes 6, so Skip is hidden and Next reads finish.
		// From position 6 it becomes 7, which is past the last page, so onSkip ends the intro.
		if (++mPosition != 7) {
			if (mPosition == 6) {
				findById(R.id.btnSkipIntro).setVisibility(View.GONE);
				((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
			}
			setButtonsVisibility(mPosition);
		}else {
			onSkip();
		}
		mViewPager.setCurrentItem(mPosition);
	}
	
	private void onSkip() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// SplashActivity reads IS_SKIP to bypass the intro on later launches.
		editor.putBoolean("IS_SKIP", true);
		editor.apply();

		// With no stored fleet id the user goes to FleetCodeActivity first; otherwise the user
		// goes straight to SignInActivity.
		String fleetId = DeviceDB.getInstance(this).getFleetId();
		if (TextUtils.isEmpty(fleetId))
			startActivity(FleetCodeActivity.class);
		else
			startActivity(SignInActivity.class);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mViewPager.removeCallbacks(mRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing any pending copy first keeps exactly one mRunnable queued, even though
		// setAutoSlide in onCreate has already posted one before the first onResume.
		mViewPager.removeCallbacks(mRunnable);
		mViewPager.postDelayed(mRunnable, 7000);
	}
	
	@OnClick(R.id.btnBackIntro) public void onBackClick() {
		mLastDate = new Date();
		int mPosition = mViewPager.getCurrentItem();
		setButtonsVisibility(--mPosition);
		mViewPager.setCurrentItem(mPosition);
	}

	@OnClick(R.id.btnSkipIntro) public void onSkipClick() {
		onSkip();
	}
	
	/**
	 * Position 0 only hides Back, and position 6 only hides Skip and relabels Next. Every other
	 * position restores both buttons and the next label, so leaving page 0 or page 6 depends on
	 * the default branch to undo their changes.
	 */
	private void setButtonsVisibility(int mPosition) {
		switch (mPosition) {
		case 0: {
			findById(R.id.btnBackIntro).setVisibility(View.GONE);
			break;
		}
		case 6: {
			findById(R.id.btnSkipIntro).setVisibility(View.GONE);
			((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
			break;
		}
		default: {
			findById(R.id.btnSkipIntro).setVisibility(View.VISIBLE);
			findById(R.id.btnBackIntro).setVisibility(View.VISIBLE);
			((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.next));
			break;
		}
		}
	}
	
	private final class TabFactory implements TabHost.TabContentFactory {
		private Context context;

		TabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(context);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the intro without stepping through the pages and without writing IS_SKIP.
		finish();
	}
}
