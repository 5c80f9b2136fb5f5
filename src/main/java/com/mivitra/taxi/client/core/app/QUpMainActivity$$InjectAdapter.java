package com.mivitra.taxi.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link javax.inject.Inject @Inject} annotations found in
 * {@link QUpMainActivity}.  This {@code Binding} is linked to
 * by superclass or subclass {@code Binding} instances
 * that directly inject members of this class.
 * <p/>
 * <p>This class is instantiated by annotation processing generated code and
 * should not be instantiated directly by user code.
 */
public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity> implements Provider<QUpMainActivity>, MembersInjector<QUpMainActivity> {
    /**
     * Binds the activity's own ActionBar field; the fields of PsgActivity are injected through
     * supertype.
     */
    private Binding<ActionBar> mActionBar;
    private Binding<PsgActivity> supertype;

    public QUpMainActivity$$InjectAdapter() {
        // Unlike the fragment adapter, this one gives a provides key as well, so it can also
        // construct the activity through get().
        super("com.mivitra.taxi.client.core.app.QUpMainActivity", "members/com.mivitra.taxi.client.core.app.QUpMainActivity", false, QUpMainActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", QUpMainActivity.class, getClass().getClassLoader());
        // Asks for the PsgActivity members binding so the superclass fields get injected by its
        // own adapter.
        supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", QUpMainActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public QUpMainActivity get() {
        QUpMainActivity result = new QUpMainActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QUpMainActivity object) {
        object.mActionBar = mActionBar.get();
        // The subclass field is set first, then the inherited fields.
        supertype.injectMembers(object);
    }
}
