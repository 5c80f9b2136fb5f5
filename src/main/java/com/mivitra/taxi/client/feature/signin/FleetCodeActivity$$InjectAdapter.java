/*
 * Creates and fills FleetCodeActivity instances for a Dagger object graph. attach looks up two
 * bindings by key: the ActionBar, and the members-only binding of PsgActivity. getDependencies
 * reports both as members-injection dependencies. get builds a new activity and passes it to
 * injectMembers. attach must run before get or injectMembers, because both binding fields are null
 * until it does.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FleetCodeActivity}'s members.
 */
public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity>
    implements Provider<FleetCodeActivity>, MembersInjector<FleetCodeActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<PsgActivity> supertype;

  public FleetCodeActivity$$InjectAdapter() {
    // The first key provides the activity and the second injects its members. The false flag makes
    // this binding non-singleton, so each get() builds a new instance.
    super("com.mivitra.taxi.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // This is the members/ key, so only PsgActivity's injected fields are requested, not a way to
    // construct it.
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FleetCodeActivity object) {
    object.mActionBar = mActionBar.get();
    // The activity's own field is set first, and then the superclass binding fills the inherited
    // fields on the same object.
    supertype.injectMembers(object);
  }

}
