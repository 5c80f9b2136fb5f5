/*
 * Builds ReceiptDetailActivity instances and fills their injected fields for Dagger. attach asks
 * the linker for an ActionBar binding and for the members binding of the PsgActivity superclass,
 * and getDependencies reports both so the graph can check them. get creates the activity with its
 * no-argument constructor and then calls injectMembers. The binding fields stay null until attach
 * has run, so get and injectMembers depend on it being called first.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects ReceiptDetailActivity
 */
public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> implements Provider<ReceiptDetailActivity>, MembersInjector<ReceiptDetailActivity> {
    private Binding<ActionBar> mActionBar;
    private Binding<PsgActivity> supertype;

    public ReceiptDetailActivity$$InjectAdapter() {
        // Registers both the provider key and the "members/" key, marks the binding as not a
        // singleton, and names the class it builds.
        super("com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
        // The "members/" key requests only field injection of PsgActivity, so the superclass's
        // injected fields are filled without constructing a second object.
        supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set and none into getBindings, because the constructor takes no
        // injected arguments.
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ReceiptDetailActivity get() {
        ReceiptDetailActivity result = new ReceiptDetailActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReceiptDetailActivity object) {
        object.mActionBar = mActionBar.get();
        // Runs after this class's own field is set, so the PsgActivity fields are filled last.
        supertype.injectMembers(object);
    }
}
