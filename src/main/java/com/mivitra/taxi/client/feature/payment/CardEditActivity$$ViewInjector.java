/*
 * Binds CardEditActivity's views for Butter Knife: each annotated field is found in source by id,
 * cast and stored, and both scan buttons are wired to onScanCardClick. findRequiredView fails when
 * an id is missing from the layout, and the quoted strings only name the field or method in that
 * error.
 */
package com.mivitra.taxi.client.feature.payment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class CardEditActivity$$ViewInjector<T extends CardEditActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edtCardHolder, "field 'mHolderEt'");
        target.mHolderEt = finder.castView(view, R.id.edtCardHolder, "field 'mHolderEt'");
        view = finder.findRequiredView(source, R.id.edtCardNumber, "field 'mCardEt'");
        target.mCardEt = finder.castView(view, R.id.edtCardNumber, "field 'mCardEt'");
        view = finder.findRequiredView(source, R.id.edtExpDate, "field 'mMonthYearEt'");
        target.mMonthYearEt = finder.castView(view, R.id.edtExpDate, "field 'mMonthYearEt'");
        view = finder.findRequiredView(source, R.id.edtCVV, "field 'mCvvEt'");
        target.mCvvEt = finder.castView(view, R.id.edtCVV, "field 'mCvvEt'");
        view = finder.findRequiredView(source, R.id.edtPostalCode, "field 'mZipEt'");
        target.mZipEt = finder.castView(view, R.id.edtPostalCode, "field 'mZipEt'");
        view = finder.findRequiredView(source, R.id.btn_scan_card, "method 'onScanCardClick'");
        // The debouncing listener ignores repeated taps in quick succession, so one burst of taps
        // starts the scanner only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanCardClick();
            }
        });
        // The second scan button gets its own listener that makes the same call, matching the two
        // ids in the @OnClick annotation.
        view = finder.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanCardClick();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.mHolderEt = null;
        target.mCardEt = null;
        target.mMonthYearEt = null;
        target.mCvvEt = null;
        target.mZipEt = null;
    }
}
