/*
 * Binds FleetCodeActivity's layout views to the activity. inject stores the fleet-code field on
 * the target and wires the continue button to OnContinueClick. reset clears only the field
 * reference. findRequiredView fails if an id is missing, using the quoted description in its
 * error.
 */
package com.mivitra.taxi.client.feature.signin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class FleetCodeActivity$$ViewInjector<T extends com.mivitra.taxi.client.feature.signin.FleetCodeActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edtFleetCode, "field 'edtFleetCode'");
        target.edtFleetCode = finder.castView(view, R.id.edtFleetCode, "field 'edtFleetCode'");
        view = finder.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
        // The debouncing listener drops further taps that arrive in quick succession, so one burst
        // of taps starts only one verification.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.OnContinueClick();
                    }
                }
        );
    }

    @Override public void reset(T target) {
        // The button's click listener is left attached; only the field reference is cleared.
        target.edtFleetCode = null;
    }
}
