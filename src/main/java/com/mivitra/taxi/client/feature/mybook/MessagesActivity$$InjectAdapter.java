/*
 * Supplies MessagesActivity instances to the Dagger object graph and fills their @Inject fields.
 * attach must run first, because it looks up the ActionBar and NotificationManager bindings and
 * the members binding of PsgActivity. injectMembers reads from all three, so calling it before
 * attach fails on null bindings. get builds the activity with its no-argument constructor and then
 * injects it the same way.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injection of members.
 *
 * This binding injects the members of an instance of {@link com.mivitra.taxi.client.feature.mybook.MessagesActivity},
 * including members inherited from its superclasses.
 */
public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> implements Provider<MessagesActivity>, MembersInjector<MessagesActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<NotificationManager> nm;
  private Binding<PsgActivity> supertype;

  public MessagesActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.mybook.MessagesActivity", "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity", false, MessagesActivity.class);
  }

  /**
   * Used internally link bindings/provides together.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified type names. The "members/" prefix asks for the binding that injects
    // PsgActivity's own fields, not one that provides an instance.
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    nm = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", MessagesActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies. None is needed to construct the object, so the
    // first set stays empty.
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(nm);
    injectMembersBindings.add(supertype);
  }

  @Override public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MessagesActivity object) {
    object.mActionBar = mActionBar.get();
    object.nm = nm.get();
    // Superclass fields are filled last, by delegating to the PsgActivity members binding.
    supertype.injectMembers(object);
  }

}
