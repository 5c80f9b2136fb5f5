/*
 * Dagger 1 members-injection binding for PsgActivity. attach asks the Linker for the Bus binding,
 * getDependencies reports that binding as a member dependency, and injectMembers writes the
 * resolved Bus into mBus. attach must run before injectMembers, because mBus stays null until
 * linking.
 */
package com.mivitra.taxi.client.core.app;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link PsgActivity} which have {@code @Inject} annotations.
 */
public final class PsgActivity$$InjectAdapter extends Binding<PsgActivity> implements MembersInjector<PsgActivity> {
    private Binding<Bus> mBus;

    public PsgActivity$$InjectAdapter() {
        super(null, "members/com.mivitra.taxi.client.core.app.PsgActivity", false, PsgActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PsgActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBus);
    }

    @Override
    public void injectMembers(PsgActivity object) {
        object.mBus = mBus.get();
    }
}
