/*
 * ButterKnife binder for QUpMainActivity. inject looks up the drawer layout, the drawer list and
 * the drawer container inside source, casts each into the matching target field, and routes the
 * list's item clicks to target.OnItemClick. reset nulls those same three fields.
 */
package com.mivitra.taxi.client.core.app;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

/**
 * Access to this type should be abstracted away with {@link butterknife.ButterKnife}.
 */
public class QUpMainActivity$$ViewInjector<T extends QUpMainActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source; the quoted text names the
        // field in that error.
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
        view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'OnItemClick'");
        target.mDrawerList = finder.castView(view, R.id.left_drawer, "field 'mDrawerList'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        // Only the clicked position is passed on; the row view and row id are
                        // dropped.
                        target.OnItemClick(p2);
                    }
                });
        view = finder.findRequiredView(source, R.id.drawer_left, "field 'mDrawerLeft'");
        target.mDrawerLeft = finder.castView(view, R.id.drawer_left, "field 'mDrawerLeft'");
    }

    @Override
    public void reset(T target) {
        // Clears exactly the fields set in inject, so the activity keeps no view references after
        // a reset.
        target.mDrawerLayout = null;
        target.mDrawerList = null;
        target.mDrawerLeft = null;
    }
}
