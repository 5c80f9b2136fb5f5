/*
 * Binds IntroFragment's image, title and description views by id from the given source into the
 * fragment's fields; findRequiredView fails if any of them is absent. reset sets the three fields
 * back to null.
 */
package com.mivitra.taxi.client.feature.intro;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class IntroFragment$$ViewInjector<T extends com.mivitra.taxi.client.feature.intro.IntroFragment> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.imIntro, "field 'imIntro'");
		target.imIntro = finder.castView(view, R.id.imIntro, "field 'imIntro'");
		view = finder.findRequiredView(source, R.id.titleIntro, "field 'titleIntro'");
		target.titleIntro = finder.castView(view, R.id.titleIntro, "field 'titleIntro'");
		view = finder.findRequiredView(source, R.id.desIntro, "field 'desIntro'");
		target.desIntro = finder.castView(view, R.id.desIntro, "field 'desIntro'");
	}

	@Override
	public void reset(T target) {
		target.imIntro = null;
		target.titleIntro = null;
		target.desIntro = null;
	}
}
