/*
 * Dagger binding that builds SignInActivity and fills its injected members. attach looks up the
 * ActionBar binding and PsgActivity's members binding, getDependencies reports both, and
 * injectMembers sets mActionBar before letting the superclass binding inject PsgActivity's fields.
 * attach must run before get or injectMembers, since both bindings start null.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignInActivity$$InjectAdapter extends Binding<SignInActivity> implements Provider<SignInActivity>, MembersInjector<SignInActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<PsgActivity> supertype;

  public SignInActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.signin.SignInActivity", "members/com.mivitra.taxi.client.feature.signin.SignInActivity", false, SignInActivity.class);
  }

  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignInActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", SignInActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public SignInActivity get() {
    SignInActivity result = new SignInActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SignInActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
