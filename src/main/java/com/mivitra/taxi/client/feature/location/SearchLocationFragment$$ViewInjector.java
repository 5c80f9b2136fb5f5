/*
 * Binds the search fragment's layout to its fields and connects its handlers. `inject` looks up
 * each required view by id in the source and casts it into the matching fragment field. For the
 * list and for four clickable views it also attaches a listener that forwards the event to a
 * fragment method. `reset` sets back to null every field that `inject` filled. This writes
 * package-private fields directly, so it must stay in the fragment's package.
 */
package com.mivitra.taxi.client.feature.location;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class SearchLocationFragment$$ViewInjector<T extends com.mivitra.taxi.client.feature.location.SearchLocationFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // With ButterKnife's finder, a missing id fails at once, and the message uses this
        // description string to name the field and method that needed it.
        view = finder.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
        target.mListViewLocation = finder.castView(view, R.id.lvLocation, "field 'mListViewLocation'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                        target.onItemClick(p2);
                    }
                });
        // The home block and the history header are only bound to fields. They get no listener.
        view = finder.findRequiredView(source, R.id.llHomeAddress, "field 'llHomeAddress'");
        target.llHomeAddress = finder.castView(view, R.id.llHomeAddress, "field 'llHomeAddress'");
        view = finder.findRequiredView(source, R.id.tvHistory, "field 'tvHistory'");
        target.tvHistory = finder.castView(view, R.id.tvHistory, "field 'tvHistory'");
        view = finder.findRequiredView(source, R.id.btn_remove_address, "field 'btnRemoveAddress' and method 'btnRemoveAddress'");
        target.btnRemoveAddress = finder.castView(view, R.id.btn_remove_address, "field 'btnRemoveAddress'");
        // ButterKnife's debouncing listener ignores a second click that arrives before the first
        // has been handled. A double tap therefore starts only one removal request.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.btnRemoveAddress();
                    }
                });
        view = finder.findRequiredView(source, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved' and method 'onAddressFrequentClick'");
        target.tvAddressFrequentSaved = finder.castView(view, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onAddressFrequentClick();
                    }
                });
        // The home label and its edit icon go to different handlers. A tap on the text picks or
        // adds the address, while a tap on the icon opens edit mode.
        view = finder.findRequiredView(source, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved' and method 'onAddressHomeClick'");
        target.tvAddressHomeSaved = finder.castView(view, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onAddressHomeClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.imvHomeSaved, "field 'imvHomeSaved' and method 'onEditHomeAddress'");
        target.imvHomeSaved = finder.castView(view, R.id.imvHomeSaved, "field 'imvHomeSaved'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onEditHomeAddress();
                    }
                });
        view = finder.findRequiredView(source, R.id.imvFrequentSaved, "field 'imvFrequentSaved' and method 'onEditFrequentAddress'");
        target.imvFrequentSaved = finder.castView(view, R.id.imvFrequentSaved, "field 'imvFrequentSaved'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onEditFrequentAddress();
                    }
                });
    }

    /**
     * Clears all eight fields that `inject` set, so the fragment keeps no view references after
     * reset. Listeners attached to the views are not removed here.
     */
    @Override
    public void reset(T target) {
        target.mListViewLocation = null;
        target.llHomeAddress = null;
        target.tvHistory = null;
        target.btnRemoveAddress = null;
        target.tvAddressFrequentSaved = null;
        target.tvAddressHomeSaved = null;
        target.imvHomeSaved = null;
        target.imvFrequentSaved = null;
    }
}
