/*
 * Dagger binding for CardEditActivity. attach looks up the ActionBar binding and the members
 * binding of PsgActivity, and getDependencies reports both as member dependencies. injectMembers
 * sets actionBar and then lets the PsgActivity binding fill inherited fields, while get builds a
 * new instance and injects it the same way.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CardEditActivity$$InjectAdapter extends Binding<CardEditActivity> implements Provider<CardEditActivity>, MembersInjector<CardEditActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<PsgActivity> supertype;

  public CardEditActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.payment.CardEditActivity", "members/com.mivitra.taxi.client.feature.payment.CardEditActivity", false, CardEditActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", CardEditActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", CardEditActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CardEditActivity get() {
    CardEditActivity result = new CardEditActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CardEditActivity object) {
    // Assigns the field directly, so actionBar in CardEditActivity must stay non-private for this
    // adapter to compile.
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
