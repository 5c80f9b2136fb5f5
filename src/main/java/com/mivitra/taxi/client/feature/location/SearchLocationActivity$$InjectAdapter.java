/*
 * Dagger binding for SearchLocationActivity. attach asks the Linker for the ActionBar binding and
 * for PsgActivity's members binding. injectMembers sets mActionBar and then lets the supertype
 * binding fill the inherited fields. get builds a new activity and injects it the same way.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchLocationActivity$$InjectAdapter extends Binding<SearchLocationActivity> implements Provider<SearchLocationActivity>, MembersInjector<SearchLocationActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<PsgActivity> supertype;

  public SearchLocationActivity$$InjectAdapter() {
    // Registers the provider key and the members key and marks the binding as not a singleton, so
    // each get returns a new instance.
    super("com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", false, SearchLocationActivity.class);
  }

  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SearchLocationActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", SearchLocationActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public SearchLocationActivity get() {
    SearchLocationActivity result = new SearchLocationActivity();
    injectMembers(result);
    return result;
  }

  /**
   * The supertype call is what injects the fields declared in PsgActivity; without it only
   * mActionBar would be set.
   */
  @Override public void injectMembers(SearchLocationActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
