/*
 * Binds the update screen's views to an UpdateActivity. inject looks up each required view in
 * source and stores the remind, no-thanks and text views in the target's fields. It routes clicks
 * on three buttons to the target's handlers through debouncing listeners, and reset clears the
 * stored fields.
 */
package com.mivitra.taxi.client.feature.update;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

// 使用泛型来加限制.
public class UpdateActivity$$ViewInjector<T extends UpdateActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
		target.btnRemind = finder.castView(view, R.id.btn_remind, "field 'btnRemind'");
		// The debouncing listener ignores rapid repeat taps, so they do not each trigger
		// onRemindClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRemindClick();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
		target.btnNo = finder.castView(view, R.id.btn_no, "field 'btnNo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNoThanksClick();
			}
		});
		view = finder.findRequiredView(source, R.id.txtUpdate, "field 'txtUpdate'");
		target.txtUpdate = finder.castView(view, R.id.txtUpdate, "field 'txtUpdate'");
		// The update-now button gets only a click binding, so it has no field to set here or clear
		// in reset.
		view = finder.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onUpdateClick();
			}
		});
	}

	@Override
	public void reset(T target) {
		target.btnRemind = null;
		target.btnNo = null;
		target.txtUpdate = null;
	}
}
