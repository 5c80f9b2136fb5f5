/*
 * Binds the card list and add-card view of a layout into an AddNewCardDialog, then clears them
 * again. inject looks up each required view by id, casts the list to its field type, and routes
 * clicks on the add-card view to onAddCardClick through a debouncing listener; reset nulls both
 * fields.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class AddNewCardDialog$$ViewInjector<T extends AddNewCardDialog>
        implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lvCards, "field 'lvCards'");
        target.lvCards = finder.castView(view, R.id.lvCards, "field 'lvCards'");
        view = finder.findRequiredView(source, R.id.tvAddNewCard,
                "field 'tvAddNewCard' and method 'onAddCardClick'");
        target.tvAddNewCard = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.onAddCardClick();
                    }
                });
    }

    @Override public void reset(T target) {
        target.lvCards = null;
        target.tvAddNewCard = null;
    }
}
