/*
 * Supplies ProfileFragment instances to the dependency graph and fills their injected fields.
 * attach resolves a Picasso binding and the PsgFragment members binding through the Linker, and
 * getDependencies reports both as member-injection dependencies. get builds a fragment with its
 * no-argument constructor and then runs injectMembers, which sets mPicasso before delegating to
 * the superclass binding. attach must run first, since both binding fields stay null until then.
 */
package com.mivitra.taxi.client.feature.profile;

import com.mivitra.taxi.client.core.app.PsgFragment;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ProfileFragment$$InjectAdapter extends Binding<ProfileFragment> implements Provider<ProfileFragment>, MembersInjector<ProfileFragment> {
  private Binding<Picasso> mPicasso;
  private Binding<PsgFragment> supertype;

  public ProfileFragment$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.profile.ProfileFragment", "members/com.mivitra.taxi.client.feature.profile.ProfileFragment", false, ProfileFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", ProfileFragment.class, getClass().getClassLoader());
    supertype = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment", ProfileFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProfileFragment get() {
    ProfileFragment result = new ProfileFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileFragment object) {
    object.mPicasso = mPicasso.get();
    // The superclass binding fills the fields PsgFragment declares, so they are set even when this
    // fragment comes from get.
    supertype.injectMembers(object);
  }

}
