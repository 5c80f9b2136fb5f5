/*
 * Binds IntroActivity's views from a layout source. inject looks up each view by id, casts it into
 * the matching target field, and attaches debounced click listeners that forward the Next, Back
 * and Skip buttons to the activity's handler methods. reset clears only the four view fields; the
 * listeners set on the buttons stay in place. findRequiredView is used for every lookup, so each
 * bound id must exist in the source.
 */
package com.mivitra.taxi.client.feature.intro;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class IntroActivity$$ViewInjector<T extends com.mivitra.taxi.client.feature.intro.IntroActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string names the field or method the view is bound to, so a failed
		// lookup or cast can report which binding needed it.
		view = finder.findRequiredView(source, R.id.pagerIntro, "field 'mViewPager'");
		target.mViewPager = finder.castView(view, R.id.pagerIntro, "field 'mViewPager'");
		view = finder.findRequiredView(source, R.id.rlMain, "field 'main'");
		target.main = finder.castView(view, R.id.rlMain, "field 'main'");
		view = finder.findRequiredView(source, android.R.id.tabhost, "field 'mTabHost'");
		target.mTabHost = finder.castView(view, android.R.id.tabhost, "field 'mTabHost'");
		view = finder.findRequiredView(source, R.id.imvBackground, "field 'imvBackground'");
		target.imvBackground = finder.castView(view, R.id.imvBackground, "field 'imvBackground'");
		view = finder.findRequiredView(source, R.id.btnNextIntro, "method 'onNextClick'");
		// DebouncingOnClickListener routes clicks through doClick and ignores a second click that
		// arrives before the first has been handled, so a fast double tap on Next does not skip a
		// page.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNextClick();
			}
		});
		view = finder.findRequiredView(source, R.id.btnBackIntro, "method 'onBackClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBackClick();
			}
		});
		view = finder.findRequiredView(source, R.id.btnSkipIntro, "method 'onSkipClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSkipClick();
			}
		});
	}

	@Override
	public void reset(T target) {
		target.mViewPager = null;
		target.main = null;
		target.mTabHost = null;
		target.imvBackground = null;
	}
}
