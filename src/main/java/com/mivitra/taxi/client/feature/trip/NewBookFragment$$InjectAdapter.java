/*
 * Builds NewBookFragment instances and fills their injected members for the dependency graph.
 * attach must run first: it looks up the bindings for ActionBar, Picasso and the PsgFragment
 * members, and get or injectMembers would hit null fields without it. get creates the fragment
 * with its no-argument constructor and hands it to injectMembers, which sets the two fields and
 * then lets the PsgFragment binding fill the PsgFragment-level members.
 */
package com.mivitra.taxi.client.feature.trip;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgFragment;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Code
 */
public final class NewBookFragment$$InjectAdapter extends Binding<NewBookFragment> implements Provider<NewBookFragment>, MembersInjector<NewBookFragment> {
    private Binding<ActionBar> mActionBar;
    private Binding<Picasso> mPicasso;
    private Binding<PsgFragment> mPsgFragment;
    public NewBookFragment$$InjectAdapter() {
        // The false flag marks this binding as not a singleton, so each get() returns a new
        // fragment.
        super("com.mivitra.taxi.client.feature.trip.NewBookFragment", "members/com.mivitra.taxi.client.feature.trip.NewBookFragment", false, NewBookFragment.class);
    }
    @Override
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", NewBookFragment.class, getClass().getClassLoader());
        mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", NewBookFragment.class, getClass().getClassLoader());
        mPsgFragment = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment", NewBookFragment.class, getClass().getClassLoader(), false, true);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and none into the get set, since building the fragment
        // itself takes no arguments.
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(mPicasso);
        injectMembersBindings.add(mPsgFragment);
    }
    @Override
    public NewBookFragment get() {
        NewBookFragment result = new NewBookFragment();
        injectMembers(result);
        return result;
    }
    @Override
    public void injectMembers(NewBookFragment object) {
        object.mActionBar = mActionBar.get();
        object.mPicasso = mPicasso.get();
        mPsgFragment.injectMembers(object);
    }
}
