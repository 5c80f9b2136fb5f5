/*
 * Supplies a VehicleHorizontalScrollView's mPicasso field from Dagger's object graph. attach must
 * run first, resolving the Picasso binding through the linker. getDependencies then reports that
 * binding as a members-injection dependency, and injectMembers reads its value into the view.
 */
package com.mivitra.taxi.client.feature.trip.request;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VehicleHorizontalScrollView$$InjectAdapter extends Binding<VehicleHorizontalScrollView>
        implements
        MembersInjector<VehicleHorizontalScrollView> {
    private Binding<Picasso> mPicasso;

    public VehicleHorizontalScrollView$$InjectAdapter() {
        // Only the members key is given, with a null provide key, and false marks the binding as
        // not a singleton.
        super(null, "members/com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView", false, VehicleHorizontalScrollView.class);
    }

    @Override
    public void attach(Linker linker) {
        mPicasso = (Binding<Picasso>)linker.requestBinding("com.squareup.picasso.Picasso", VehicleHorizontalScrollView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mPicasso);
    }

    @Override
    public void injectMembers(VehicleHorizontalScrollView object) {
        // Relies on attach having already set mPicasso, and reads get() on each call.
        object.mPicasso = mPicasso.get();
    }
}
