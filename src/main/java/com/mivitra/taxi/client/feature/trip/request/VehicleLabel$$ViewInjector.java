/*
 * Looks up the view with id R.id.vehicleLabel under the source and stores it in the target's
 * mContainer; reset drops that reference again.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class VehicleLabel$$ViewInjector<T extends VehicleLabel> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails when the id is missing, and the field text appears in that
        // failure's message.
        view = finder.findRequiredView(source, R.id.vehicleLabel, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.vehicleLabel, "field 'mContainer'");
    }

    @Override public void reset(T target) {
        target.mContainer = null;
    }
}
