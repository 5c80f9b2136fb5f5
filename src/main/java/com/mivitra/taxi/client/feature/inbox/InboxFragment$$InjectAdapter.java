/*
 * Dagger binding that creates InboxFragment instances and fills their injected fields. attach
 * looks up the ActionBar binding and the PsgFragment members binding by key, getDependencies
 * reports both as member-injection dependencies, and injectMembers sets mActionBar and then hands
 * the object to the supertype binding so inherited fields are filled as well. attach must run
 * before get or injectMembers, because both bindings are null until then.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment>
        implements Provider<InboxFragment>, MembersInjector<InboxFragment> {
    private Binding<ActionBar> mActionBar;
    private Binding<PsgFragment> supertype;

    public InboxFragment$$InjectAdapter() {
        // The false argument marks this binding as not a singleton, so each get call builds a new
        // fragment.
        super("com.mivitra.taxi.client.feature.inbox.InboxFragment", "members/com.mivitra.taxi.client.feature.inbox.InboxFragment", false,
                InboxFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar",
                InboxFragment.class, getClass().getClassLoader());
        supertype = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment",
                InboxFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public InboxFragment get() {
        InboxFragment result = new InboxFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InboxFragment object) {
        object.mActionBar = mActionBar.get();
        // The subclass field is set first, and then injection for PsgFragment's own members is run
        // on the same object.
        supertype.injectMembers(object);
    }

}
