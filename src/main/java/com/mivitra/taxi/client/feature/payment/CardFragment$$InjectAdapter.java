/*
 * Supplies and injects CardFragment instances for Dagger. attach() must run first: it looks up the
 * bindings for ActionBar and for PsgFragment's members, and both are null until then.
 * getDependencies() reports them as members-injection needs. get() builds a fragment with the
 * no-argument constructor and then runs injectMembers(), which fills this class's own field before
 * handing the inherited fields to the supertype binding.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CardFragment$$InjectAdapter extends Binding<CardFragment> implements Provider<CardFragment>, MembersInjector<CardFragment> {
  private Binding<ActionBar> mActionBar;
  private Binding<PsgFragment> supertype;

  public CardFragment$$InjectAdapter() {
    // The first key is used when a CardFragment is requested, the second when only its fields are
    // injected.
    super("com.mivitra.taxi.client.feature.payment.CardFragment", "members/com.mivitra.taxi.client.feature.payment.CardFragment", false, CardFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", CardFragment.class, getClass().getClassLoader());
    supertype = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment", CardFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CardFragment get() {
    CardFragment result = new CardFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CardFragment object) {
    object.mActionBar = mActionBar.get();
    // Runs after mActionBar is set, so PsgFragment's injected fields are filled by the supertype
    // binding rather than here.
    supertype.injectMembers(object);
  }
}
