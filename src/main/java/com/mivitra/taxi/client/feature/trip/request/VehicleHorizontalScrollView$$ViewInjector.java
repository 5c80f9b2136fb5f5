/*
 * Looks up the view with id R.id.vehicle under the source and stores it in the target's
 * mRadioGroup; reset drops that reference again.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class VehicleHorizontalScrollView$$ViewInjector<T extends VehicleHorizontalScrollView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails when the id is absent, and the field description is used in
        // that failure's message.
        view = finder.findRequiredView(source, R.id.vehicle, "field 'mRadioGroup'");
        target.mRadioGroup = finder.castView(view, R.id.vehicle, "field 'mRadioGroup'");
    }

    @Override public void reset(T target) {
        target.mRadioGroup = null;
    }
}
