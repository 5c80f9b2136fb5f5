/*
 * Binds views from the receipt layout to ReceiptDetailActivity fields and click handlers for
 * Butter Knife. inject looks up each required view by id, stores ivScrollReceipt and tvPaidDetail
 * in the target, and attaches click listeners. The listeners call onScroll, onStatusClick or
 * onSubTotalClick. ivScrollReceipt and llContainScr both call onScroll, so tapping either one
 * toggles the same scroll state. reset nulls only the two stored fields.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

/**
 * This class is as ReceiptDetailActivity$$ViewInjector tool by butter knife to inject views in field
 */
public class ReceiptDetailActivity$$ViewInjector<T extends ReceiptDetailActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string goes into the error raised when the view is missing from the
        // layout, so it names both the field and the method that need it.
        view = finder.findRequiredView(source, R.id.ivScrollReceipt, "field 'ivScrollReceipt' and method 'onScroll'");
        target.ivScrollReceipt = finder.castView(view, R.id.ivScrollReceipt, "field 'ivScrollReceipt'");
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a double
        // tap does not run onScroll twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScroll();
            }
        });
        view = finder.findRequiredView(source, R.id.tvPaidDetail, "field 'tvPaidDetail'");
        target.tvPaidDetail = finder.castView(view, R.id.tvPaidDetail, "field 'tvPaidDetail'");
        // llContainScr is not kept in a field; it only receives a click listener.
        view = finder.findRequiredView(source, R.id.llContainScr, "method 'onScroll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScroll();
            }
        });
        view = finder.findRequiredView(source, R.id.llStatusRD, "method 'onStatusClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStatusClick();
            }
        });
        view = finder.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubTotalClick();
            }
        });
    }

    @Override
    public void reset(T target) {
        // The click listeners stay attached to the views; only the activity's references to the
        // views are cleared.
        target.ivScrollReceipt = null;
        target.tvPaidDetail = null;
    }
}
