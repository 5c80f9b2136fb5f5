/*
 * Supplies ProfileEditActivity's injected Picasso and ActionBar within Dagger's object graph.
 * attach must run first: it looks up the Picasso, ActionBar and PsgActivity members bindings by
 * key, and getDependencies reports them for graph validation. injectMembers copies each binding's
 * value into the activity's fields, then hands the object to the PsgActivity binding so the
 * superclass's own fields are filled. get creates a new activity and injects it the same way.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to inject dependencies into {@link ProfileEditActivity},
 * and to inject {@link ProfileEditActivity}'s dependencies into other classes.
 */
public final class ProfileEditActivity$$InjectAdapter extends Binding<ProfileEditActivity>
  implements Provider<ProfileEditActivity>, MembersInjector<ProfileEditActivity> {
  private Binding<Picasso> mPicasso;
  private Binding<ActionBar> mActionBar;
  private Binding<PsgActivity> supertype;

  public ProfileEditActivity$$InjectAdapter() {
    // The provide key and the members key both name the activity, and false marks the binding as
    // not a singleton.
    super("com.mivitra.taxi.client.feature.profile.ProfileEditActivity", "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity", false, ProfileEditActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", ProfileEditActivity.class, getClass().getClassLoader());
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ProfileEditActivity.class, getClass().getClassLoader());
    // Requested as a library binding that need not have injections, so the superclass may declare
    // none.
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", ProfileEditActivity.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
  }

  /**
   * Used internally to collect dependencies for Dagger's static graph
   * validation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProfileEditActivity get() {
    ProfileEditActivity result = new ProfileEditActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileEditActivity object) {
    object.mPicasso = mPicasso.get();
    object.mActionBar = mActionBar.get();
    // The superclass's injection runs after this class's fields are set.
    supertype.injectMembers(object);
  }

}
